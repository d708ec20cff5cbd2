/*
 * Holds mutable timing and counter state for the polling loop, with each timestamp seeded from
 * SCAction.currentTime at construction.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import com.dalvator.agencystudent.features.liveclass.draw.action.SCAction

//支持轮训处理过程中产生的数据,只保存轮训产生的实时数据
internal class NetStat {
    var ns_fFirstActionBingo = false
    var ns_lastActionTm = SCAction.currentTime
    var ns_lastBulkDrawActionTm = ns_lastActionTm

    var ns_lastRTMActionPkgTm = SCAction.currentTime

    var mTcpConnectState: Int = 3
    var mLastRTMConnectTm = SCAction.currentTime
    var mMissingActionCount = 0        //缺失的data 数量

    /**
     * Clears the first-action flag and the missing count and restamps three timestamps;
     * ns_lastBulkDrawActionTm and mTcpConnectState keep their values.
     */
    fun resetStatData() {
        ns_fFirstActionBingo = false
        ns_lastActionTm = SCAction.currentTime
        ns_lastRTMActionPkgTm = SCAction.currentTime
        mMissingActionCount = 0
        mLastRTMConnectTm = SCAction.currentTime
    }
}
