/*
 * Models placing an image on a live-class whiteboard page (action type 10), with its size, layer,
 * rotation value, top-left position, owning users and a URL path. createContent parses a full
 * message in which every field sits at a fixed index. drawImageFromString parses a looser string:
 * it skips the first two fields, checks the field count and numeric fields, reads only part of
 * them and returns null on bad input. toString writes the fields back as a bracketed list that
 * starts with the drawing index and the action type. copy duplicates every field, including the
 * inherited ones.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.common.utils.Logger

class SCDrawActionDrawImage : SCDrawingAction(10) {
    var mTopOffset = 0
    var mDrawingWidth = 0
    var mDrawingHeight = 0
    var mImageWidth = 0
    var mImageHeight = 0
    var mNameTagHeight = 0
    var mHomeworkID = 0L
    var mCreatorUserID = 0L
    var mSenderUserID = 0L
    var mImageLayerIndex = 0
    var mImageCode = 0
    var mRadian = 0
    var mTopLeftX = 0
    var mTopLeftY = 0
    var mDrawPathID = 0L
    var mImageUrlPath = "imageUrl"
    /**
     * Defaults to true, and neither parser changes it; only copy passes it on.
     */
    var mNeedScrollPage = true
    var mTitleText = ""
    fun copy(): SCDrawActionDrawImage {
        val drawActionDrawImage = SCDrawActionDrawImage()
        drawActionDrawImage.mTopOffset = this.mTopOffset
        drawActionDrawImage.mDrawingWidth = this.mDrawingWidth
        drawActionDrawImage.mDrawingHeight = this.mDrawingHeight
        drawActionDrawImage.mImageWidth = this.mImageWidth
        drawActionDrawImage.mImageHeight = this.mImageHeight
        drawActionDrawImage.mNameTagHeight = this.mNameTagHeight
        drawActionDrawImage.mHomeworkID = this.mHomeworkID
        drawActionDrawImage.mCreatorUserID = this.mCreatorUserID
        drawActionDrawImage.mSenderUserID = this.mSenderUserID
        drawActionDrawImage.mImageLayerIndex = this.mImageLayerIndex
        drawActionDrawImage.mImageCode = this.mImageCode
        drawActionDrawImage.mRadian = this.mRadian
        drawActionDrawImage.mTopLeftX = this.mTopLeftX
        drawActionDrawImage.mTopLeftY = this.mTopLeftY
        drawActionDrawImage.mDrawPathID = this.mDrawPathID
        drawActionDrawImage.mImageUrlPath = this.mImageUrlPath
        drawActionDrawImage.mNeedScrollPage = this.mNeedScrollPage
        drawActionDrawImage.mTitleText = this.mTitleText
        drawActionDrawImage.mDrawingIndex = this.mDrawingIndex
        drawActionDrawImage.mOriginatorUserID = this.mOriginatorUserID

        drawActionDrawImage.mMaterialID = mMaterialID
        drawActionDrawImage.mPageNum = mPageNum
        drawActionDrawImage.mSendData = this.mSendData
        drawActionDrawImage.mTimeStampReceiving = this.mTimeStampReceiving
        return drawActionDrawImage
    }

    override fun toString(): String {
        // Message field k appears at position k+2 after the index and action type. This is the
        // same shift that drawImageFromString applies when it skips its first two fields.
        return "[${mDrawingIndex},${mActionType},${mMaterialID},${mPageNum},${mTopOffset},${mDrawingWidth},${mDrawingHeight},${mImageWidth},${mImageHeight},${mNameTagHeight},${mHomeworkID},"+
                "${mCreatorUserID},${mSenderUserID},${mImageLayerIndex},${mImageCode},${mRadian},${mTopLeftX},${mTopLeftY},${mDrawPathID},${mImageUrlPath}]"
    }

    companion object {

        fun createContent(scType: Int, actionType: Int, sequenceNum: Int,scMsg: String): SCDrawActionDrawImage {
            // Unlike drawImageFromString, this parser has no size or number check: fewer than 18
            // fields, or a non-numeric field, throws.
            val msgContent = scMsg.split(",")
        //参数：
        //MaterialID,PageNum,TopOffset,DrawingWidth,DrawingHeight,ImageWidth,ImageHeight,NameTagHeight,HomeworkID,CreatorUserID,
        //SenderUserID,ImageLayerIndex,ImageCode,Radian,TopLeftX,TopLeftY,DrawPathId,ImageUrlPath
            val result = SCDrawActionDrawImage()
            result.mMaterialID = msgContent[0].toLong()
            result.mPageNum = msgContent[1].toInt()
            result.mTopOffset = msgContent[2].toInt()
            result.mDrawingWidth = msgContent[3].toInt()
            result.mDrawingHeight = msgContent[4].toInt()
            result.mImageWidth = msgContent[5].toInt()
            result.mImageHeight = msgContent[6].toInt()
            result.mNameTagHeight = msgContent[7].toInt()
            result.mHomeworkID = msgContent[8].toLong()
            result.mCreatorUserID = msgContent[9].toLong()
            result.mSenderUserID = msgContent[10].toLong()
            result.mImageLayerIndex = msgContent[11].toInt()
            result.mImageCode = msgContent[12].toInt()
            result.mRadian = msgContent[13].toInt()
            result.mTopLeftX = msgContent[14].toInt()
            result.mTopLeftY = msgContent[15].toInt()
            result.mDrawPathID = msgContent[16].toLong()
            // The URL comes from field 17 exactly, so a URL that itself contains a comma is cut
            // short at that comma.
            result.mImageUrlPath = msgContent[17]
            // The originator is taken from the sender field (10), not from the creator field (9).
            result.mOriginatorUserID = msgContent[10].toLong()
            result.mDrawingIndex = sequenceNum
            return result
        }

        fun drawImageFromString(actionString: String): SCDrawActionDrawImage? {
            val contentArray  = actionString.split(",")
            //参数：(前两项略过)
            //MaterialID PageNum TopOffset DrawingWidth DrawingHeight ImageWidth ImageHeight NameTagHeight HomeworkID CreatorUserID
            //SenderUserID ImageLayerIndex ImageCode ... ImageUrlPath(最后一项)
            if (contentArray.size < 19) {
                return null
            }
            //判断2-17是否都为数字
            val error = SCAction.indexOfFirstNonNumeric(contentArray,2,17 )
            if (error!= null) {
                Logger.d("LiveBroadcast: $error of $actionString is non numeric")
                return null
            }
            val result = SCDrawActionDrawImage()

            // Indices are shifted by two from createContent: 2 is MaterialID, 11 is CreatorUserID,
            // 13 is ImageLayerIndex and 14 is ImageCode.
            result.mMaterialID = contentArray[2].toLong()
            result.mPageNum = contentArray[3].toInt()
            result.mTopOffset = contentArray[4].toInt()
            result.mDrawingWidth = contentArray[5].toInt()
            result.mDrawingHeight = contentArray[6].toInt()
            result.mImageWidth = contentArray[7].toInt()
            result.mImageHeight = contentArray[8].toInt()
            result.mNameTagHeight = contentArray[9].toInt()
            // Homework, sender, radian, top-left, path ID, originator and drawing index are not
            // read, so they keep their defaults.
            result.mCreatorUserID = contentArray[11].toLong()
            result.mImageLayerIndex = contentArray[13].toInt()
            result.mImageCode = contentArray[14].toInt()
            // The URL is read from the last field rather than a fixed index, so extra fields
            // before it do not shift it.
            result.mImageUrlPath = contentArray[contentArray.size - 1]

            return result
        }
    }
}
