/*
 * Declares the callback pair that LoggerManager.pushLog invokes on every registered listener.
 */
package com.dalvator.agencystudent.logger

interface LogPushInterface {
    fun uploadCustomLog()
    fun uploadEventLog()
}
