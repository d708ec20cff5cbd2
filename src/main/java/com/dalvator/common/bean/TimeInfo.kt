package com.dalvator.common.bean

/**
 * A time span in milliseconds, e.g. the first and the last millisecond of a day.
 */
class TimeInfo {
    /**
     * Both are 0 until set, which is not a real span.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0

    fun getStartTime(): Long = startTime

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun getEndTime(): Long = endTime

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }
}
