/*
 * Gives each log level a static entry point that passes the message to Logger together with an
 * Xlog.XLoggerInfo describing the call site. The caller supplies the class, method and line
 * number, and nothing is read from the stack here, so the log records whatever the caller passes.
 * @JvmStatic lets Java code call these as plain static methods.
 */
package com.dalvator.common.logger

import com.zaltatro.android.logger.Logger
import com.tencent.mars.xlog.Xlog

import kotlin.jvm.JvmStatic

object LoggerMagic {

    @JvmStatic
    fun v(msg:Any?,className:String,methodName:String,lineNumber:Int) {
        Logger.v(msg, loggerInfo = createLogInfo(className, methodName, lineNumber))
    }

    @JvmStatic
    fun d(msg:Any?,className:String,methodName:String,lineNumber:Int) {
        Logger.d(msg, loggerInfo = createLogInfo(className, methodName, lineNumber))
    }

    @JvmStatic
    fun i(msg:Any?, className:String, methodName:String, lineNumber:Int) {
        Logger.i(msg, loggerInfo = createLogInfo(className, methodName, lineNumber))
    }

    @JvmStatic
    fun e(msg:Any?, className:String, methodName:String, lineNumber:Int) {
        Logger.e(msg, loggerInfo = createLogInfo(className, methodName, lineNumber))
    }

    @JvmStatic
    fun w(msg:Any?, className:String, methodName:String, lineNumber:Int) {
        Logger.w(msg, loggerInfo = createLogInfo(className, methodName, lineNumber))
    }

    /**
     * Builds a new info object on every call, so no call-site data is shared between log
     * statements.
     */
    private fun createLogInfo(className:String, methodName:String, lineNumber:Int):Xlog.XLoggerInfo {
        val xLoggerInfo = Xlog.XLoggerInfo()
        xLoggerInfo.filename = className
        xLoggerInfo.funcname = methodName
        xLoggerInfo.line = lineNumber
        return xLoggerInfo
    }
}
