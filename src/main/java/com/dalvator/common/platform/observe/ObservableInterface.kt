/*
 * Registry contract that groups observers of type T under string names; notify sends a P payload
 * to one name's observers.
 */
package com.dalvator.common.platform.observe

interface ObservableInterface<T,P>{

    fun removeObserver(name : String)
    fun removeObserver(observer : T)
    fun removeObserver(name: String,observer : T)
    fun getObserver(name : String):Set<T>?
    fun clear()
    fun notify(name: String,p: P)
    fun registerObserver(name: String, observer: T)
}
