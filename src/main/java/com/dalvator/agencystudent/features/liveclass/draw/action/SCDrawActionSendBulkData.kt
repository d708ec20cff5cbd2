/*
 * Holds a bulk-data request parsed from a comma-separated message, with a sub-type, material, page
 * and two chasing indices.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class SCDrawActionSendBulkData(
    var subType: String,
    var materialID: String,
    var pageNum: Int,
    var rightChasingStartIndex: Int,
    var maxChasingIndex: Int,
    var scType: Int,
    var actionType: Int
) : SCControlAction(actionType = 0x6C) {
    companion object {
        fun createContent(scMsg: String, scType: Int, actionType: Int): SCDrawActionSendBulkData {
            val list = scMsg.split(",")
            // Wire order differs from constructor order, for example "a,7,m,2,30" gives subType
            // "a", rightChasingStartIndex 7, materialID "m", pageNum 2 and maxChasingIndex 30.
            return SCDrawActionSendBulkData(
                list[0],
                list[2],
                list[3].toInt(),
                list[1].toInt(),
                list[4].toInt(),
                scType,
                actionType
            )
        }
    }
}
