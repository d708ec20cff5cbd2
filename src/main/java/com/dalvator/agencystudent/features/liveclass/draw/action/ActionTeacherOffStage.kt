/*
 * Represents the teacher leaving the stage; crateContent takes the user ID directly rather than
 * parsing a message, and wraps it with scType and actionType.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionTeacherOffStage(
        var userID: String,
        val scType: Int,
        val actionType: Int
) : SCControlAction(155) {
    companion object {
        fun crateContent(userID: String, scType: Int, actionType: Int, sequenceNum: Int): ActionTeacherOffStage {
            return ActionTeacherOffStage(
                    userID,
                    scType,
                    actionType
            )
        }
    }
}
