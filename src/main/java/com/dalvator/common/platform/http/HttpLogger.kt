/*
 * Splits long messages into chunks of 1999 characters so that no single log entry exceeds that
 * length.
 */
package com.dalvator.common.platform.http

import android.util.Log

object HttpLogger {
    // 单条日志的最大长度，超出部分分段打印
    private val MAX_LENGTH = 1999

    fun d(tag:String, msg:String) {
        val previousFull = msg
        var previous = previousFull
        // For example, a 4500-character message logs two 1999-character chunks at debug level,
        // then the last 502 characters at info level. An empty message gives one empty info line.
        while (previous.length > MAX_LENGTH) {
            val part = previous.substring(0, MAX_LENGTH)
            Log.d(tag, part)
            previous = previous.substring(MAX_LENGTH)
        }
        Log.i(tag, previous)
    }
}
