/*
 * Parses a comma-separated message into a writing-disabled action that holds the user ID and a
 * numeric reason code.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 禁止板书
 *
 */
data class ActionStateWritingDisabled(
        var userID: String,
        /** 禁止板书原因 */
        var reasonCode: Int,
        var scType: Int,
        var actionType: Int
) : SCControlAction(106) {
    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateWritingDisabled {
            // Fewer than two fields, or a non-numeric second one, throws; "42,3" gives userID "42"
            // and reasonCode 3.
            val list = msgContent.split(",")
            return ActionStateWritingDisabled(
                    userID = list[0],
                    reasonCode = list[1].toInt(),
                    scType = scType,
                    actionType = actionType
            )
        }
    }
}
