/*
 * Holds a vertical move of a drawing page. It builds the move from two comma-separated layouts:
 * upDownFromStr reads a full record that starts with the action index, and createContent reads a
 * shorter message body and takes the index from a sequence number. mergeWith folds two compatible
 * moves into one. toString writes the fields back at the same positions upDownFromStr reads them.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.common.utils.Logger

class SCDrawingActionMoveUpDown : SCDrawingAction(5) {
    var mTopOffset: Int = 0
    var mTotalSum: Int = 0
    var mDrawingWidth: Int = 0
    var mDrawingHeight: Int = 0

    var mDeltaOffsetX: Int = 0
    var mDeltaOffsetY: Int = 0

    var mLineSource: Int = 0
    /**
     * mergeWith refuses any merge when either action has mIsDeltaMode set.
     */
    var mIsDeltaMode: Boolean = false

    companion object {

        /**
         * Returns null on fewer than nine fields, or when indexOfFirstNonNumeric returns a
         * position among fields 2 to 8, which is logged. Field 1 is not read. For example,
         * "12,5,300,2,40,1000,800,600,77" gives index 12, material 300, page 2, top offset 40,
         * total 1000, size 800 by 600 and originator 77.
         */
        fun upDownFromStr(actionString: String) : SCDrawingActionMoveUpDown? {
            val args = actionString.split(",")
            if (args.count() < 9) {
                return null
            }
            val firstInteger = indexOfFirstNonNumeric(args, 2, 8)
            if (firstInteger != null) {
                Logger.d("LiveBroadcast: $firstInteger of $actionString is non numeric")
                return null
            }
            val moveUpDownAction = SCDrawingActionMoveUpDown()
            moveUpDownAction.mDrawingIndex = args[0].toInt()
            moveUpDownAction.mMaterialID = args[2].toLong()

            moveUpDownAction.mPageNum = args[3].toInt()
            moveUpDownAction.mTopOffset = args[4].toInt()

            moveUpDownAction.mTotalSum = args[5].toInt()
            moveUpDownAction.mDrawingWidth = args[6].toInt()

            moveUpDownAction.mDrawingHeight = args[7].toInt()
            moveUpDownAction.mOriginatorUserID = args[8].toLong()

            return moveUpDownAction
        }

        /**
         * Reads seven fields with no leading index, so "300,2,40,1000,800,600,77" fills the same
         * fields as above. It does no count or number check, so a short or non-numeric body throws
         * instead of returning null.
         */
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): SCDrawingActionMoveUpDown {
            val response = msgContent.split(",")
            val drawingAction = SCDrawingActionMoveUpDown()
            drawingAction.mDrawingIndex = sequenceNum
            drawingAction.mMaterialID = response[0].toLong()
            drawingAction.mPageNum = response[1].toInt()
            drawingAction.mTopOffset = response[2].toInt()
            drawingAction.mTotalSum = response[3].toInt()
            drawingAction.mDrawingWidth = response[4].toInt()
            drawingAction.mDrawingHeight = response[5].toInt()
            drawingAction.mOriginatorUserID = response[6].toLong()

            return drawingAction
        }
    }

    /**
     * Merges only moves on the same material, page and drawing width, with neither in delta mode;
     * otherwise returns null. The result keeps this action's identity, size and delta values but
     * takes the other action's top offset and total sum, so tops of 40 and then 120 merge to 120.
     */
    override fun mergeWith(anotherAction: SCDrawingAction): SCDrawingAction? {
        if (anotherAction !is SCDrawingActionMoveUpDown) {
            return null
        }
        if (anotherAction.mMaterialID != mMaterialID) {
            return null
        }
        if (anotherAction.mPageNum != mPageNum) {
            return null
        }

        if (anotherAction.mDrawingWidth != mDrawingWidth) {
            return null
        }

        if (anotherAction.mIsDeltaMode || mIsDeltaMode) {
            return null
        }

        val mergedAction = SCDrawingActionMoveUpDown()
        mergedAction.mReceiptID = mReceiptID
        mergedAction.mActionType = mActionType
        mergedAction.mDrawingIndex = mDrawingIndex
        mergedAction.mMaterialID = mMaterialID
        mergedAction.mPageNum = mPageNum
        mergedAction.mOriginatorUserID = mOriginatorUserID
        mergedAction.mTopOffset = anotherAction.mTopOffset
        mergedAction.mTotalSum = anotherAction.mTotalSum
        mergedAction.mDrawingWidth = mDrawingWidth
        mergedAction.mDrawingHeight = mDrawingHeight
        mergedAction.mDeltaOffsetY = mDeltaOffsetY
        mergedAction.mIsDeltaMode = mIsDeltaMode

        return mergedAction
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        builder.append(mDrawingIndex).append(",")
        builder.append(mActionType).append(",")
        builder.append(mMaterialID).append(",")
        builder.append(mPageNum).append(",")
        builder.append(mTopOffset).append(",")
        builder.append(mTotalSum).append(",")
        builder.append(mDrawingWidth).append(",")
        builder.append(mDrawingHeight).append(",")
        builder.append(mOriginatorUserID)
        builder.append("]")
        return builder.toString()
    }
}
