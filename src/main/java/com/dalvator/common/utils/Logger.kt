package com.dalvator.common.utils

import android.content.Context
import com.zaltatro.android.logger.Logger as XLogger

/**
 * The app's log: writes through the file logger of com.zaltatro.android.logger into the folder given
 * to init. Lines logged before init are dropped.
 */
object Logger {

    fun init(context: Context, tag: String, logDir: String) {
        // tag serves as both the log tag and the log file's name prefix.
        XLogger.init(context, XLogger.LogConfig.newBuilder().tag(tag).diskDir(logDir).prefix(tag)
            .level(XLogger.LogLevel.DEBUG).build())
    }

    fun v(msg: Any?) = XLogger.v(msg)

    fun d(msg: Any?) = XLogger.d(msg)

    fun i(msg: Any?) = XLogger.i(msg)

    fun w(msg: Any?) = XLogger.w(msg)

    fun e(msg: Any?) = XLogger.e(msg)

    fun flush() = XLogger.appenderFlush()
}
