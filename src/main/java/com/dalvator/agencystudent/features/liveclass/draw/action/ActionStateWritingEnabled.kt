/*
 * Builds a writing-enabled action that carries no reason: only the first comma-separated field is
 * read, as the user ID.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 取消禁止板书
 *
 */
data class ActionStateWritingEnabled(
        var userID: String,
        var scType: Int,
        var actionType: Int
) : SCControlAction(105) {
    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateWritingEnabled {
            // Any trailing fields are dropped.
            val list = msgContent.split(",")
            return ActionStateWritingEnabled(
                    userID = list[0],
                    scType = scType,
                    actionType = actionType
            )
        }
    }
}
