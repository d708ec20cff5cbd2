/*
 * Parses an unmute-video control message into action code 104, keeping only the first
 * comma-separated field as the user ID alongside the given scType and actionType.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 开启媒体
 */
data class ActionStateUnMuteVideo(
        var userID: String,
        var scType: Int,
        var actionType: Int) : SCControlAction(104) {
    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateUnMuteVideo {
            val valueList = msgContent.split(",")
            return ActionStateUnMuteVideo(valueList[0], scType, actionType)
        }
    }
}
