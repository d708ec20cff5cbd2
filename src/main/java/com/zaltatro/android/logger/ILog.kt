/*
 * Contract that receives filled log records and closes or flushes output.
 */
package com.zaltatro.android.logger

import com.tencent.mars.xlog.Xlog

interface ILog {
    val logLevel: Int

    fun log(loggerInfo: Xlog.XLoggerInfo)

    fun appenderClose()

    fun appenderFlush(sync: Boolean)

}
