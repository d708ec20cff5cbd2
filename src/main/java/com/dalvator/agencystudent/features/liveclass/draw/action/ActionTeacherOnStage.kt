/*
 * Counterpart of the off-stage action for the teacher going on stage, passing 154 instead of 155
 * to SCControlAction; the user ID arrives already parsed.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionTeacherOnStage(
        var userID: String,
        val scType: Int,
        val actionType: Int
) : SCControlAction(154) {
    companion object {
        fun crateContent(userID: String, scType: Int, actionType: Int, sequenceNum: Int): ActionTeacherOnStage {
            return ActionTeacherOnStage(
                    userID,
                    scType,
                    actionType
            )
        }
    }
}
