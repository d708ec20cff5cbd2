/*
 * Holds a save of a drawn path. It is parsed either from a full record by saveFromStr or from a
 * message body by createContent. toString writes the fields at the positions saveFromStr reads
 * them.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.common.utils.Logger

class SCDrawingActionSave : SCDrawingAction(2) {
    var mDrawPathID: Long = 0
    var mPrevInstructionIndex: Int = 0

    companion object {
        /**
         * Returns null on fewer than seven fields, or when indexOfFirstNonNumeric returns a
         * position among fields 2 to 6, which is logged. It reads index, material, page,
         * originator and path from fields 0, 2, 4, 5 and 6. Field 3 is not read, so
         * mPrevInstructionIndex stays 0.
         */
        fun saveFromStr(actionString: String) : SCDrawingActionSave? {
            val args = actionString.split(",")
            if (args.count() < 7) {
                return null
            }
            val firstInteger = indexOfFirstNonNumeric(args, 2, 6)
            if (firstInteger != null) {
                Logger.d("LiveBroadcast: $firstInteger of $actionString is non numeric")
                return null
            }
            val saveAction = SCDrawingActionSave()
            saveAction.mDrawingIndex = args[0].toInt()
            saveAction.mMaterialID = args[2].toLong()
            saveAction.mPageNum = args[4].toInt()
            saveAction.mOriginatorUserID = args[5].toLong()
            saveAction.mDrawPathID = args[6].toLong()
            return saveAction
        }

        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): SCDrawingActionSave {
            val response = msgContent.split(",").toMutableList()
            // Pads a short body with "0" up to five fields, so "300,7,2" yields originator 0 and
            // path 0 rather than an index error. Non-numeric fields still throw.
            while (response.count() < 5) {
                response.add("0")
            }
            val saveAction = SCDrawingActionSave()
            saveAction.mDrawingIndex = sequenceNum
            saveAction.mMaterialID = response[0].toLong()
            saveAction.mPrevInstructionIndex = response[1].toInt()
            saveAction.mPageNum = response[2].toInt()
            saveAction.mOriginatorUserID = response[3].toLong()
            saveAction.mDrawPathID = response[4].toLong()
            return saveAction
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        builder.append(mDrawingIndex).append(",")
        builder.append(mActionType).append(",")
        builder.append(mMaterialID).append(",")
        builder.append(mPrevInstructionIndex).append(",")
        builder.append(mPageNum).append(",")
        builder.append(mOriginatorUserID).append(",")
        builder.append(mDrawPathID)
        builder.append("]")
        return builder.toString()
    }
}
