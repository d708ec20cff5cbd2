/*
 * Builds an unsilence action from a comma-separated message: the first field becomes userID, while
 * scType and actionType pass through unchanged.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 取消禁言
 *
 */
data class ActionStateUnSilence(
        var userID: String,
        var scType: Int,
        var actionType: Int
) : SCControlAction(102) {
    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateUnSilence {
            // Later fields are ignored, so "7,x" gives userID "7".
            val list = msgContent.split(",")
            return ActionStateUnSilence(
                    userID = list[0],
                    scType = scType,
                    actionType = actionType
            )
        }
    }
}
