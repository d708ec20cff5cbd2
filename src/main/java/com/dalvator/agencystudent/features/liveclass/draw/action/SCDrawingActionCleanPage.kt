/*
 * Clear-page action parsed from a comma-separated message that fills only the material ID.
 * mPageNum stays 0, so the message "42,3" with sequence 7 serializes as "[7,<type>,42,0]".
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

// 清空画板
class SCDrawingActionCleanPage : SCDrawingAction(actionType = 8) {

    override fun toString(): String {
        return "[" + mDrawingIndex + "," + mActionType + "," + mMaterialID + "," + mPageNum + "]"
    }

    companion object {

        fun createContent(
            msgContent: String,
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): SCDrawingActionCleanPage {
            // Only index 0 is read, so one part is enough.
            val list = msgContent.split(",")
            var tempContent = SCDrawingActionCleanPage()
            tempContent.mDrawingIndex = sequenceNum
            tempContent.mMaterialID = list[0].toLong()
            return tempContent
        }
    }

}
