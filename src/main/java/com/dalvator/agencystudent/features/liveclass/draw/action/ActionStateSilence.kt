/*
 * Builds a silence control action, code 101, whose user ID is the first comma-separated field of
 * the message; any later fields are ignored.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 设置禁言
 */
data class ActionStateSilence(var userID: String,
                              var scType: Int,
                              var actionType: Int) : SCControlAction(101) {
    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateSilence {
            val valueList = msgContent.split(",")
            return ActionStateSilence(valueList[0], scType, actionType)
        }
    }
}
