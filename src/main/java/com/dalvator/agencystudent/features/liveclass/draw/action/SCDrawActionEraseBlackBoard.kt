/*
 * Builds an erase-blackboard action from a comma-separated message, keeping only the blackboard
 * sequence number and the originator. mMaterialID and mPageNum are never set here, so toString
 * prints their defaults of 0.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class SCDrawActionEraseBlackBoard(
    var mBlackBoardSeqNum: Long,
    var scType: Int,
    var actionType: Int
) : SCDrawingAction(actionType = 0x0c) {

    override fun toString(): String {
        // Output order is index, type, material, page, blackboard sequence, originator, for
        // example "[5,<type>,0,0,77,9]" for index 5, sequence 77 and originator 9.
        return "[" + mDrawingIndex + "," + mActionType + "," + mMaterialID + "," + mPageNum + "," + mBlackBoardSeqNum + "," +
                mOriginatorUserID + "]"
    }

    companion object {

        fun createContent(
            msgContent: String,
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): SCDrawActionEraseBlackBoard {
            // Parts 0 and 1 are skipped; at least four parts are needed, or indexing throws.
            val list = msgContent.split(",")
            var tempContent =
                SCDrawActionEraseBlackBoard(list[2].toLong(), scType, actionType)
            tempContent.mDrawingIndex = sequenceNum
            tempContent.mOriginatorUserID = list[3].toLong()
            return tempContent
        }
    }
}
