/*
 * Holds a choice of material and page, parsed from a full record by selectionMaterialFromStr or
 * from a message body by createContent. toString puts material and page at positions 2 and 3,
 * where the parser reads them.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.common.utils.Logger

class SCDrawingActionSelectMaterial : SCDrawingAction(6) {
    companion object {
        /**
         * Returns null on fewer than four fields, or when indexOfFirstNonNumeric returns a
         * position for field 2 or 3. Only material and page are read, so "12,6,300,2" gives
         * material 300 and page 2 and does not set the drawing index from field 0.
         */
        fun selectionMaterialFromStr(actionString: String): SCDrawingActionSelectMaterial? {
            val args = actionString.split(",")
            if (args.count() < 4) {
                return null
            }
            val firstInteger = indexOfFirstNonNumeric(args, 2, 3)
            if (firstInteger != null) {
                Logger.d("LiveBroadcast: $firstInteger of $actionString is non numeric")
                return null
            }

            val selectMaterialAction = SCDrawingActionSelectMaterial()
            selectMaterialAction.mMaterialID = args[2].toLong()
            selectMaterialAction.mPageNum = args[3].toInt()

            return selectMaterialAction
        }

        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): SCDrawingActionSelectMaterial {
            val response = msgContent.split(",")
            val selectMaterialAction = SCDrawingActionSelectMaterial()
            selectMaterialAction.mDrawingIndex = sequenceNum
            selectMaterialAction.mMaterialID = response[0].toLong()
            selectMaterialAction.mPageNum = response[1].toInt()

            return selectMaterialAction
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        builder.append(mDrawingIndex).append(",")
        builder.append(mActionType).append(",")
        builder.append(mMaterialID).append(",")
        builder.append(mPageNum)
        builder.append("]")
        return builder.toString()
    }
}
