/*
 * Models one arc or circle stroke on a live-class whiteboard (action type 1), given by a centre, a
 * radius, start and end angles and a fill flag, plus the page and canvas geometry it belongs to.
 * createContent turns a comma-separated message into an instance, and uses modeFromInt to rebuild
 * the brush mode from a type code and a dotted flag. toString writes the fields back as a
 * bracketed list that starts with the drawing index and the action type, and folds MORE_DASH back
 * into DASH plus the flag. copy duplicates an instance field by field.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.brush.reverseARGB
import com.dalvator.common.extensions.toInt

class SCDrawActionDrawCircle : SCDrawingAction(1) {
    var mTopOffset = 0
    var mTotalSum = 0
    var mDrawingWidth = 0
    var mDrawingHeight = 0
    /**
     * Stays at this default until createContent or copy replaces it; parsed actions get
     * BRUSH_WIDTH_UNKNOWN because the message carries no width.
     */
    var mBrushOpt = SCBrushOpt(mode=SCBrushMode.LINE,color= SCBrushColor.SCBrushColor0,width = SCBrushWidthType.BRUSH_WIDTH_NORMAL)
    /**
     * Holds the raw dotted flag from the message; toString works the flag out again from the brush
     * mode and does not read this field.
     */
    var mIsMoreDotted = 0
    var mCenterX = 0
    var mDrawPathID = 0L
    var mCenterY = 0
    var mRadius = 0
    var mStartingAngle = 0
    var mEndAngle = 0
    var mFillOption = false
    /**
     * Assigns the same mBrushOpt reference rather than building a new brush option.
     */
    fun copy(): SCDrawActionDrawCircle {
        val drawActionDrawCircle = SCDrawActionDrawCircle()
        drawActionDrawCircle.mTopOffset = this.mTopOffset
        drawActionDrawCircle.mTotalSum = this.mTotalSum
        drawActionDrawCircle.mDrawingWidth = this.mDrawingWidth
        drawActionDrawCircle.mDrawingHeight = this.mDrawingHeight
        // Both actions now point to one SCBrushOpt object.
        drawActionDrawCircle.mBrushOpt = this.mBrushOpt
        drawActionDrawCircle.mCenterX = this.mCenterX
        drawActionDrawCircle.mDrawPathID = this.mDrawPathID
        drawActionDrawCircle.mCenterY = this.mCenterY
        drawActionDrawCircle.mRadius = this.mRadius
        drawActionDrawCircle.mStartingAngle = this.mStartingAngle
        drawActionDrawCircle.mEndAngle = this.mEndAngle
        drawActionDrawCircle.mFillOption = this.mFillOption
        drawActionDrawCircle.mDrawingIndex = this.mDrawingIndex
        drawActionDrawCircle.mOriginatorUserID = mOriginatorUserID
        drawActionDrawCircle.mMaterialID = mMaterialID
        drawActionDrawCircle.mPageNum = mPageNum
        drawActionDrawCircle.mSendData = mSendData
        drawActionDrawCircle.mTimeStampReceiving= mTimeStampReceiving

        return drawActionDrawCircle
    }

    override fun toString(): String {
        var mode = mBrushOpt.mode
        var isMoreDotted = 0
        // A parsed type 0 with flag 1 becomes MORE_DASH, and here it turns back into DASH with
        // isMoreDotted 1. A parsed type 1 with flag 1 becomes plain DASH, so it is written out
        // with flag 0.
        if (mode == SCBrushMode.MORE_DASH) {
            mode = SCBrushMode.DASH
            isMoreDotted = 1
        }
        // Message field k appears at position k+2, after the index and the action type. The
        // literal 0 fills the unused seventh message field.
        return "[${mDrawingIndex},${mActionType},${mMaterialID},${mPageNum},${mTopOffset},${mTotalSum},${mDrawingWidth},${mDrawingHeight},0,"+
                "${mode.calligraphyType},${isMoreDotted},${mCenterX},${mCenterY},${mRadius},${mStartingAngle},${mEndAngle},${mFillOption.toInt()},${mOriginatorUserID},${mDrawPathID},${mBrushOpt.color.reverseARGB()}]"
    }

    companion object {
        //参数：
        //MaterialID,PageNum,TopOffset,TotalSum,DrawingWidth,DrawingHeight,(未使用),BrushType,
        //IsMoreDotted,CenterX,CenterY,Radius,StartingAngle,EndAngle,IsFill,UserID,DrawPathId,Color
        fun createContent(
            msgContent: String,
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): SCDrawActionDrawCircle {

            // Each field is read by index with no size or number check, so a message with fewer
            // than 18 fields throws IndexOutOfBoundsException, and a non-numeric field throws
            // NumberFormatException.
            val contentArray = msgContent.split(",")
            val result = SCDrawActionDrawCircle()
            result.mDrawPathID = contentArray[11].toLong()
            result.mTopOffset = contentArray[2].toInt()
            result.mTotalSum = contentArray[3].toInt()
            result.mDrawingWidth = contentArray[4].toInt()
            result.mDrawingHeight = contentArray[5].toInt()
            val type = contentArray[7].toInt()
            result.mIsMoreDotted = contentArray[8].toInt()
            val drawPenType = SCDrawActionDrawCircle.modeFromInt(type,contentArray[8].toInt() == 1)
            val color = SCBrushColor.of(contentArray[17])
            val widthType = SCBrushWidthType.BRUSH_WIDTH_UNKNOWN
            result.mBrushOpt = SCBrushOpt(drawPenType,color,widthType)
            result.mCenterX = contentArray[9].toInt()
            // Field 16 overwrites the value assigned from field 11 above, so the path ID comes
            // from field 16.
            result.mDrawPathID = contentArray[16].toLong()
            result.mCenterY = contentArray[10].toInt()
            result.mRadius = contentArray[11].toInt()
            result.mStartingAngle = contentArray[12].toInt()
            result.mEndAngle = contentArray[13].toInt()
            result.mFillOption = contentArray[14].toInt() == 1
            result.mDrawingIndex = sequenceNum
            result.mOriginatorUserID = contentArray[15].toLong()
            result.mMaterialID = contentArray[0].toLong()
            result.mPageNum = contentArray[1].toInt()
            // Marks the action as carrying sent data; copy carries this flag over.
            result.mSendData = true
            return result
        }

        private fun modeFromInt(
            mode: Int,
            iMoreDotted: Boolean = false
        ): SCBrushMode {
            return when (mode) {
                // The dotted flag only affects codes 0 and 1. For example, 0 with the flag gives
                // MORE_DASH and 0 without it gives DASH.
                0 -> if (iMoreDotted) SCBrushMode.MORE_DASH else SCBrushMode.DASH
                1 -> if (iMoreDotted) SCBrushMode.DASH else SCBrushMode.LINE
                2 -> SCBrushMode.PEN
                3 -> SCBrushMode.WRITING_BRUSH
                4 -> SCBrushMode.GOOSE_FEATHER
                5, 6 -> SCBrushMode.CHALK_INNER
                7 -> SCBrushMode.POINTER
                8 -> SCBrushMode.HIGHLIGHTER
                101 -> SCBrushMode.FILL
                else -> SCBrushMode.LINE
            }
        }

    }
}
