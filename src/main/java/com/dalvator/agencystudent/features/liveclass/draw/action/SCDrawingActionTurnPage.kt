/*
 * Holds a page turn on a material, parsed from a full record by turnPageFromStr or from a message
 * body by createContent. Both layouts carry the presenting page and the page number as separate
 * fields. toString writes them at the positions turnPageFromStr reads them.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.common.utils.Logger

class SCDrawingActionTurnPage : SCDrawingAction(4) {
    var mToPresentingPageNum = 0

    companion object {
        /**
         * Returns null on fewer than six fields, or when indexOfFirstNonNumeric returns a position
         * among fields 2 to 5. For example, "12,4,300,3,77,2" gives index 12, material 300,
         * presenting page 3, originator 77 and page 2.
         */
        fun turnPageFromStr(actionString: String) : SCDrawingActionTurnPage? {
            val args = actionString.split(",")
            if (args.count() < 6) {
                return null
            }
            val firstInteger = indexOfFirstNonNumeric(args, 2, 5)
            if (firstInteger != null) {
                Logger.d("LiveBroadcast: $firstInteger of $actionString is non numeric")
                return null
            }
            val turnPageAction = SCDrawingActionTurnPage()
            turnPageAction.mDrawingIndex = args[0].toInt()
            turnPageAction.mMaterialID = args[2].toLong()
            turnPageAction.mToPresentingPageNum = args[3].toInt()
            turnPageAction.mOriginatorUserID = args[4].toLong()
            turnPageAction.mPageNum = args[5].toInt()

            return turnPageAction
        }

        /**
         * Uses the same order without the leading index and type fields and without count or
         * number checks, so a short or non-numeric body throws.
         */
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): SCDrawingActionTurnPage {
            val response = msgContent.split(",")
            val turnPageAction = SCDrawingActionTurnPage()
            turnPageAction.mDrawingIndex = sequenceNum
            turnPageAction.mMaterialID = response[0].toLong()
            turnPageAction.mToPresentingPageNum = response[1].toInt()
            turnPageAction.mOriginatorUserID = response[2].toLong()
            turnPageAction.mPageNum = response[3].toInt()
            return turnPageAction
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        builder.append(mDrawingIndex).append(",")
        builder.append(mActionType).append(",")
        builder.append(mMaterialID).append(",")
        builder.append(mToPresentingPageNum).append(",")
        builder.append(mOriginatorUserID).append(",")
        builder.append(mPageNum)
        builder.append("]")
        return builder.toString()
    }
}
