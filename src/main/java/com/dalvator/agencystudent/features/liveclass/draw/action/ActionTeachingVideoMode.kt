/*
 * Holds a teaching video mode state with its actionType; scType is not kept.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionTeachingVideoMode(
        var actionType: Int,
        /** 视频模式状态，取自消息内容的第一个字段 */
        var state: Int
) : SCControlAction(158) {
    companion object {
        /**
         * A non-integer first field makes toInt throw; "1,x" gives state 1.
         */
        fun crateContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int) = ActionTeachingVideoMode(
                actionType = actionType,
                state = msgContent.split(",")[0].toInt()
        )
    }
}
