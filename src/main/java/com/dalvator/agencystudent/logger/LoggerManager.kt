/*
 * Keeps a list of LogPushInterface listeners without duplicates and, on pushLog, asks each one in
 * registration order to upload its logs.
 */
package com.dalvator.agencystudent.logger

object LoggerManager {
    private val listeners = mutableListOf<LogPushInterface>()

    fun pushLog(){
        for (lpi in listeners){
            lpi.uploadCustomLog()
            lpi.uploadEventLog()
        }

    }


    fun addListener(callback: LogPushInterface) {
        // Membership is tested with equals, so adding an equal listener twice keeps one entry.
        if (!listeners.contains(callback)) {
            listeners.add(callback)
        }
    }

    fun removeListener(callback: LogPushInterface) {
        listeners.remove(callback)
    }
}
