/*
 * Holds one mutable snapshot of video stream figures, such as frame size, bit rates, frame rates
 * and freeze totals, tagged with a timestamp.
 */
package com.dalvator.agencystudent.bean

data class CVideoStatistics(
    var mTimeStampRecord: Long,
    var mWidth: Int,
    var mHeight: Int,
    var mReceivedBitRate: Int,
    var mDecodedOutputFps: Int,
    var mRendererOutputFps: Int,
    var mPacketLossRate: Int,
    var mRxStreamRate: Int,
    var mFrozenRate: Int,
    var mTotalFrozenTime: Int,
    var mSentFrameRate: Int, // 发流帧率
    var mSentBitrate: Int   // 发流带宽
)
