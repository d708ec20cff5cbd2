/*
 * Holds a restore to an earlier drawing index, built from a message body by createContent, with
 * the action's own index taken from the sequence number.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

class SCDrawingActionRestore : SCDrawingAction(3) {
    var mRestoreToIndex = 0

    companion object {
        /**
         * Reads the target index from field 0, the material from field 2 and the page from field
         * 3, skipping field 1. For "4,9,300,2", the action restores to index 4 on material 300,
         * page 2. Short or non-numeric input throws.
         */
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): SCDrawingActionRestore {
            val response = msgContent.split(",").toMutableList()
            val restoreAction = SCDrawingActionRestore()
            restoreAction.mRestoreToIndex = response[0].toInt()
            restoreAction.mDrawingIndex = sequenceNum
            restoreAction.mMaterialID = response[2].toLong()
            restoreAction.mPageNum = response[3].toInt()
            return restoreAction
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        builder.append(mDrawingIndex).append(",")
        builder.append(mActionType).append(",")
        builder.append(mRestoreToIndex).append(",")
        builder.append(mOriginatorUserID).append(",")
        builder.append(mMaterialID).append(",")
        builder.append(mPageNum)
        builder.append("]")
        return builder.toString()
    }
}
