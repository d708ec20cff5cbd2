/*
 * Parses the permission-query control message into a target user id and a mask image URL, then
 * tags it with the sequence number and the given action type.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 156-老师询问学生权限: "targetUserID,maskImageUrl"; the URL is the rest of the message, so it may
 * hold commas.
 */
class SCControlStudentPermissionInfo(
    var mTargetUserID: Long,
    var mMaskImageUrl: String
) : SCControlAction(156) {
    companion object {
        fun crateContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): SCControlStudentPermissionInfo {
            // Only the first comma splits, so "42,img,x" gives user 42 and URL "img,x"; with no
            // comma the whole text is the id and the URL is empty.
            val index = msgContent.indexOf(",")
            val userID = if (index < 0) msgContent else msgContent.substring(0, index)
            val url = if (index < 0) "" else msgContent.substring(index + 1)
            // An id that is not a number after trimming becomes 0 instead of throwing.
            return SCControlStudentPermissionInfo(userID.trim().toLongOrNull() ?: 0L, url).also {
                it.mDrawingIndex = sequenceNum
                it.mActionType = actionType
            }
        }
    }
}
