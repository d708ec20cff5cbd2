/*
 * Keeps a lock-guarded map from each event name to a set of observers. registerObserver adds to a
 * name's set and creates the set on first use. The remove methods drop a whole name, one observer
 * under every name, or one observer under a single name. notify posts a task to the main looper,
 * so callbacks run later on the main thread. One process-wide instance, typed for Any, is reached
 * through get.
 */
package com.dalvator.common.platform.observe

import android.os.Handler
import android.os.Looper

class ObservableManager <Param>private constructor() : ObservableInterface<ObserverFunction<Param>, Param> {

    /**
     * Each name maps to a HashSet, so registering the same observer twice under one name keeps a
     * single entry.
     */
    private val _mapping = HashMap<String,MutableSet<ObserverFunction<Param>>>()
    private val _lockObj  = Any()
    override fun removeObserver(name: String) {
        synchronized(this._lockObj){
            _mapping.remove(name)
        }

    }

    /**
     * This empties the sets but leaves their names as keys, so getObserver may afterwards return
     * an empty set rather than null.
     */
    override fun removeObserver(observer: ObserverFunction<Param>) {
        synchronized(this._lockObj){
            val keys = _mapping.keys
            for (key in keys) {
                _mapping[key]?.remove(observer)
            }
        }
    }

    override fun removeObserver( name: String,observer: ObserverFunction<Param>) {

        synchronized(this._lockObj){
            if(_mapping.containsKey(name)){
                _mapping[name]?.remove(observer)
            }
        }
    }

    /**
     * Returns the stored set itself, not a copy, or null when the name was never registered, was
     * removed, or was cleared.
     */
    override fun getObserver(name: String): Set<ObserverFunction<Param>>? {

        var result : Set<ObserverFunction<Param>>? = null
        synchronized(this._lockObj){
            if(_mapping.containsKey(name)){
                result =  _mapping[name]
            }
        }
        return result
    }

    override fun clear() {
        synchronized(this._lockObj){
            _mapping.clear()
        }
    }

    override fun notify(name: String, p : Param) {
        synchronized(this._lockObj){

            // observers are called on the main thread
            val runnable = Runnable {
                // The lookup happens when the posted task runs, not when notify is called, so
                // registrations or removals made in between decide which observers are called.
                if(_mapping.containsKey(name)) {
                    _mapping[name]?.forEach {
                        it.observerFunction(name, p)
                    }
                }
            }
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }

    /**
     * 一个特定的页面只需要关注一类事件就可以了。对于复杂的页面，可能需要关注多个事件
     * 对于关注A就想知道A的事件改变了，但不关注改变时间传递的参数，回调方法只需要告知发生变化就行了
     * 对于关注B不只想知道B事件变化了，还想知道变为了什么，那么方法应该返回些数据
     */
    override fun registerObserver(name: String, observer: ObserverFunction<Param>) {
        synchronized(this._lockObj){
            val set = if(_mapping.containsKey(name)){
                _mapping[name]
            }else{
                val dic = HashSet<ObserverFunction<Param>>()
                _mapping[name] = dic
                dic
            }
            set?.add(observer)
        }

    }




    companion object {

        /**
         * A nested object is created on first access, so the instance is built on the first get
         * call.
         */
        private object Holder { val INSTANCE = ObservableManager<Any>() }

        fun get ( ): ObservableManager<Any> {

            return Holder.INSTANCE
        }
    }
}
