/*
 * Holds one video card's playback status on a drawing page and builds it from a comma-separated
 * message. createContent splits the message, pads it to 14 fields, then reads each field by fixed
 * position, so message order must match indexes 0 to 13.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionVideoCardPlayStatus(
    // 播放状态
    var mPlayState: Int,
    // 同一页的卡片层级关系
    var mLayerIndex: Int,
    // 卡片对应的PathId
    var mDrawPathID: Long,
    var mDrawingWidth: Int,
    var mDrawingHeight: Int, //画板宽高
    var mPlayerStartX: Int,
    var mPlayerStartY: Int,
    var mPlayerWidth: Int,
    var mPlayerHeight: Int, // 播放器的起始位置和宽高
    var mPlayerCurrent: Long,
    var mVideoUrl: String = "",
    var mVideoTitle: String = "",
    var mStopTime: Long,
    var mBaseUrl: String = "" // 视频信息
) : SCStatusAction(164) {

    companion object {

        /**
         * Values expected in mPlayState; createContent stores whatever integer field 0 holds
         * without checking it against these.
         */
        const val PLAYER_STATE_UNKNOWN = 0
        const val PLAYER_STATE_PLAYING = 1
        const val PLAYER_STATE_PAUSE = 2
        const val PLAYER_STATE_STOP = 3

        fun createContent(scMsg: String, scType: Int, actionType: Int, sequenceNum: Int): ActionVideoCardPlayStatus {
            val tmpMessage: MutableList<String> = scMsg.split(",").toMutableList()
            //补齐字段
            for (i in 0 until 13 - tmpMessage.size) {
                tmpMessage.add("-1")
            }
            // After the first loop the list holds at least 13 entries, so this adds at most one
            // empty base URL; fields past index 13 are ignored.
            for (i in 0 until 14 - tmpMessage.size) {
                tmpMessage.add("")
            }
            // A non-numeric value in a numeric field throws NumberFormatException.
            val mPlayState = Integer.parseInt(tmpMessage[0])
            val mLayerIndex = Integer.parseInt(tmpMessage[1])
            val mDrawPathID = java.lang.Long.parseLong(tmpMessage[2])
            val mDrawingWidth = Integer.parseInt(tmpMessage[3])
            val mDrawingHeight = Integer.parseInt(tmpMessage[4])
            val mPlayerStartX = Integer.parseInt(tmpMessage[5])
            val mPlayerStartY = Integer.parseInt(tmpMessage[6])
            val mPlayerWidth = Integer.parseInt(tmpMessage[7])
            val mPlayerHeight = Integer.parseInt(tmpMessage[8])
            val mPlayerCurrent = java.lang.Long.parseLong(tmpMessage[9])
            val mVideoUrl = tmpMessage[10]
            val mVideoTitle = SCAction.safeBase64(tmpMessage[11])
            val mStopTime = java.lang.Long.parseLong(tmpMessage[12])
            val mBaseUrl = tmpMessage[13]
            return ActionVideoCardPlayStatus(
                mPlayState, mLayerIndex, mDrawPathID,
                mDrawingWidth, mDrawingHeight,
                mPlayerStartX, mPlayerStartY, mPlayerWidth, mPlayerHeight, mPlayerCurrent,
                mVideoUrl, mVideoTitle, mStopTime, mBaseUrl
            )
        }
    }
}
