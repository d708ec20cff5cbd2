/*
 * Tracks live-class usage for one consumer record at a time and persists it per student in KV
 * under "<studentId>_ConsumerRecords". setupBillingInfo must be called first, because without a
 * record updateEndTime, pushLiveInterval and clean do nothing. Each update adds to cumulativeTime
 * and merges the record into the stored map, and pushLiveInterval reads that map back.
 */
package com.dalvator.agencystudent.features.liveclass.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvator.agencystudent.bean.liveclass.LiveConsumerRecord
import com.dalvator.common.extensions.KV
import com.dalvator.common.utils.Logger

object LiveBillingManager {

    private val gson = Gson()
    private var coinPreSecond: Double = 0.0
    private var availableTime: Long = 0L

    var currentConsumerRecord: LiveConsumerRecord? = null
        private set

    fun setupBillingInfo(initRecord: LiveConsumerRecord) {
        this.currentConsumerRecord = initRecord
    }

    /**
     * 本地缓存当前消费记录
     */
    private fun LiveConsumerRecord.addCurrentDataToList() {
        val KEY = "${this.studentId}_ConsumerRecords"
        val json = KV.get(KEY, "{}")
        val typeToken = object : TypeToken<MutableMap<String, Long>>() {}
        val currentList: MutableMap<String, Long> = gson.fromJson(json, typeToken.type)
        val currentItem = this.toPair()
        val local = currentList[currentItem.first] ?: -1L
        if (currentItem.second > local) {
            currentList[currentItem.first] = currentItem.second
            val cacheJson = gson.toJson(currentList)
            KV.set(KEY, cacheJson)
        }
    }

    fun updateEndTime(intervalTime: Int) {
        // A zero interval returns early, so nothing is read from or written to storage.
        if (intervalTime == 0) return
        currentConsumerRecord?.apply {
            cumulativeTime += intervalTime
            addCurrentDataToList()
        }
    }

    /**
     * The callback gets the whole stored map, or an empty one if nothing was saved. If parsing
     * throws, the error is swallowed and the callback is not called.
     */
    fun pushLiveInterval(callback: (Map<String, Long>) -> Unit) {
        val pushItem = currentConsumerRecord
        if (pushItem != null) {
            // 尝试从本地存储中获取直播记录
            try {
                val KEY = "${pushItem.studentId}_ConsumerRecords"
                val recordJson = KV.get(KEY, "{}")
                val recordMap: Map<String, Long> = gson.fromJson(
                    recordJson,
                    object : TypeToken<Map<String, Long>>() {}.type
                )
                callback(recordMap)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns used time and what remains of availableTime: 600 available with 150 used gives (150,
     * 450).
     */
    fun getAvailableBalance(): Pair<Long, Long> {
        return (currentConsumerRecord?.let {
            Pair(it.cumulativeTime, availableTime - it.cumulativeTime)
        } ?: Pair(0L, availableTime))
    }

    fun setAvailableTime(time: Long) {
        availableTime = time
        Logger.d("更新通讯费: 还能支持${availableTime} 秒")
    }

    /**
     * Must run before onDestroy, which clears the record and would leave clean with no student ID.
     */
    fun clean() {
        currentConsumerRecord?.let {
            KV.clear("${it.studentId}_ConsumerRecords")
        }
    }

    fun onDestroy() {
        currentConsumerRecord = null
        availableTime = 0L
    }
}
