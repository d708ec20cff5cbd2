package com.dalvator.agencystudent.features.liveclass.data

import java.util.concurrent.ConcurrentHashMap

/**
 *
 * 备注：课堂状态集合
 * */
class LiveClassData private constructor() {

    companion object {
        private val singleInstance: LiveClassData by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = {
            LiveClassData()
        })

        val instance: LiveClassData
            get() = singleInstance

        var isNetworkTense = false
    }

    /**
     * Shared between threads, so reads in get() and disposable() need no lock even though post()
     * is synchronized.
     */
    private val dataMap: ConcurrentHashMap<String, Any?> = ConcurrentHashMap()

    /**
     *
     * 增加或更新 课堂对应数据
     * */
    @Synchronized
    fun <T> post(key: String, value: T) {
        dataMap[key] = value
    }

    /**
     * Returns the value once and removes it, so a second call for the same key yields null and a
     * one-off event is not handled twice. The entry is removed even when the value is not a T.
     */
    fun <T> disposable(key: String): T? {
        val data = dataMap[key]
        clear(key)
        return data as? T
    }

    fun <T> get(key: String): T? {
        return dataMap[key] as? T
    }

    /** 一般是对于一次性事件的数据作清除，防止误响应 */
    private fun clear(key: String) {
        if (dataMap.containsKey(key)) {
            dataMap.remove(key)
        }
    }

    /** 检查 对应的 [key] 是否没有数据 */
    fun isNullValue(key: String): Boolean {
        return dataMap[key] == null
    }
}
