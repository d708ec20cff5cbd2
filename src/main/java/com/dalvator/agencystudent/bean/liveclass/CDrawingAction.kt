/*
 * Base type for whiteboard drawing actions that stores the sequence, origin user, page and
 * material. It packs a draw type into the low two bits of mProcessOption and a source type into
 * bits 2 to 4.
 */
package com.dalvator.agencystudent.bean.liveclass

abstract class CDrawingAction
constructor(
    open val sequenceNum: Int,
    open var origUserId: String = "",
    open var mIsBulkDrawData: Boolean = false,
    // 低 2 位为绘制类型，2~4 位为来源类型
    open var mProcessOption: Int = 3,
    open var mFromSrc: ActionBingoCommSource = ActionBingoCommSource.FROM_RTM_CHANNEL,
    open var mRcvTime: Int = currentTime
) {

    var mPageNum = 0
    var mMaterialID:Long=0

    fun setDrawType(drawType: Int) {
        // drawType is ORed in unmasked, so it must fit in bits 0 to 1; for example, the default 3
        // with drawType 1 gives (3 and 0x1C) or 1 = 1.
        mProcessOption = (mProcessOption and 0x1C) or drawType
    }

    fun setSrcType(srcType: Int) {
        mProcessOption = (mProcessOption and 3) or srcType
    }

    fun isDrawType(drawType: Int): Boolean {
        return (mProcessOption and 0x03) == drawType
    }

    fun isSrcType(srcType: Int): Boolean {
        return (mProcessOption and 0x1C) == srcType
    }

    companion object {

        var ANCHOR_START_TIME = 0L + System.currentTimeMillis() - 1000 * 100

        /**
         * Milliseconds elapsed since ANCHOR_START_TIME, which is set 100 seconds before the
         * companion object is initialized.
         */
        val currentTime: Int
            get() = (System.currentTimeMillis() - CDrawingAction.ANCHOR_START_TIME).toInt()
    }
}
