/*
 * Holds the cut-image-portion drawing action: createContent parses the comma-separated message
 * into the page, position, size and image fields, and toString writes them back in the same order
 * behind the index and action type, so the two must change together.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 11-裁切图片某一部分: a part of the screen cut as an image, either laid into the background of the
 * page or, with mIsTopUp, shown as a blackboard over it.
 */
class SCDrawActionCutImagePortion : SCDrawingAction(11) {
    var mTopIndex = 0
    var mDrawingWidth = 0
    var mDrawingHeight = 0
    var mImageX = 0
    var mImageY = 0
    var mImageWidth = 0
    var mImageHeight = 0
    var mIsTopUp = false
    var mDrawPathID = 0L
    var mImageUrl = ""

    /**
     * The flag is written as 1 or 0 so that createContent's check on "1" reads it back.
     */
    override fun toString(): String {
        return "[${mDrawingIndex},${mActionType},${mMaterialID},${mPageNum},${mTopIndex},${mDrawingWidth},${mDrawingHeight}," +
                "${mImageX},${mImageY},${mImageWidth},${mImageHeight},${mOriginatorUserID},${if (mIsTopUp) 1 else 0},${mDrawPathID},${mImageUrl}]"
    }

    companion object {
        /**
         * 参数: MaterialID,PageNum,TopIndex,DrawingWidth,DrawingHeight,ImageX,ImageY,ImageWidth,ImageHeight,
         * OriginatorUserID,IsTopUp,DrawPathID,ImageUrl(最后一项, 可含逗号)
         */
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): SCDrawActionCutImagePortion {
            // A limit of 13 gives at most 13 parts, so commas inside the trailing URL stay in
            // list[12]; fewer than 13 fields makes an index below throw.
            val list = msgContent.split(",", limit = 13)
            val action = SCDrawActionCutImagePortion()
            action.mDrawingIndex = sequenceNum
            action.mActionType = actionType
            // Numeric fields use toLong and toInt, so a blank or non-numeric field throws
            // NumberFormatException instead of defaulting.
            action.mMaterialID = list[0].toLong()
            action.mPageNum = list[1].toInt()
            action.mTopIndex = list[2].toInt()
            action.mDrawingWidth = list[3].toInt()
            action.mDrawingHeight = list[4].toInt()
            action.mImageX = list[5].toInt()
            action.mImageY = list[6].toInt()
            action.mImageWidth = list[7].toInt()
            action.mImageHeight = list[8].toInt()
            action.mOriginatorUserID = list[9].toLong()
            // Only the exact text "1" sets the flag; " 1" or "true" reads as false.
            action.mIsTopUp = list[10] == "1"
            action.mDrawPathID = list[11].toLong()
            action.mImageUrl = list[12]
            return action
        }
    }
}
