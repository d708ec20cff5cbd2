/*
 * Decodes a mute-video control message (action code 103) by keeping the text before the first
 * comma as the user ID; a message without commas is used whole.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 关闭媒体
 */
data class ActionStateMuteVideo(var userID: String,
                                var scType: Int,
                                var actionType: Int) : SCControlAction(103) {
    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateMuteVideo {
            val valueList = msgContent.split(",")
            return ActionStateMuteVideo(valueList[0], scType, actionType)
        }
    }
}
