/*
 * Models one member's video status as carried in a status message. createContent splits a
 * comma-separated body and pads it so that the user id, status and reason can always be indexed.
 * translateState reduces any state to a fixed status/reason pair. toString renders the action as a
 * bracketed list and logs that list each time it is called.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.common.extensions.myToInt
import com.dalvator.common.utils.Logger

/******************************
 * 班级内所有人的音视频状态
 ******************************/

/** 成员视频状态 0代表静音，1代表画面冻结，2代表正常*/
typealias VideoState = Int

/** 成员视频状态原因 1-VIDEO_REASON_BAD_NETWORK,2-VIDEO_REASON_REMOTE_MUTE,3-VIDEO_REASON_NORMAL */
typealias VideoStateReason = Int

data class ActionStateCameraVideo(var userID: String,
                                  var videoStatus: VideoState,
                                  var reason: VideoStateReason) : SCStatusAction(166) {
    companion object {
        const val VIDEO_MUTED: VideoState = 0     // 静音
        const val VIDEO_FROZEN: VideoState = 1    // 画面冻结
        const val VIDEO_NORMAL: VideoState = 2    // 正常


        const val VIDEO_REASON_BAD_NETWORK: VideoStateReason = 1        // 网络较差
        const val VIDEO_REASON_REMOTE_MUTE: VideoStateReason = 2        // 远端静音
        const val VIDEO_REASON_NORMAL: VideoStateReason = 3             // 正常恢复
        const val VIDEO_REASON_INITIAL: VideoStateReason = 4            // 初始化
        const val VIDEO_REASON_AUDIO_FALLBACK: VideoStateReason = 5
        const val VIDEO_REASON_AUDIO_FALLBACK_RECOVER: VideoStateReason = 6

        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateCameraVideo {
            Logger.d("LiveBroadcast: SCStatusActionCameraVideo --  receive   $msgContent")
            // The list is made mutable so that missing fields can be appended below.
            val fields = msgContent.split(",").toMutableList()
            // 补齐缺少的
            val numberMissInfo = 13 - fields.size
            repeat(numberMissInfo) {
                fields.add("-1")
            }
            // Only the first three fields of the padded list are used.
            val userID: String = fields[0]
            val videoStatus: String = fields[1]
            val reason:String = fields[2]
            return ActionStateCameraVideo(
                    userID,
                    videoStatus.myToInt(0),
                    reason.myToInt(0)
            )
        }

        /**
         * State 0 maps to (VIDEO_MUTED, VIDEO_REASON_AUDIO_FALLBACK), that is (0, 5). Every other
         * state, frozen included, maps to (VIDEO_NORMAL, VIDEO_REASON_INITIAL), that is (2, 4).
         */
        fun translateState(state: VideoState, reason: VideoStateReason): Pair<Int, Int> {
            // 前者是 原画状态 后者是 rtc的reason
            val r = when (state) {
                0 -> Pair(VIDEO_MUTED, VIDEO_REASON_AUDIO_FALLBACK)
                else -> Pair(VIDEO_NORMAL, VIDEO_REASON_INITIAL)
            }
            return r
        }
    }

    override fun toString(): String {
        // mActionType comes from the parent class. For example, user "u1" with status 2 and reason
        // 3 renders as [0,<mActionType>,u1,2,3].
        val s = "[0,${mActionType},${userID},${videoStatus},${reason}]"
        // Because this logs on every call, string templates or log statements that print this
        // object each add a log line.
        Logger.d("LiveBroadcast: SCStatusActionCameraVideo --${s}")
        return s
    }
}
