/*
 * Builds a control action from a comma-separated message that carries a user ID and an
 * onsiteHomeworkID.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionRedoOnlineWork(
    var userID: String,
    var onsiteHomeworkID: String
) :
    SCControlAction(149) {
    companion object {
        fun createContent(
            msgContent: String,
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): ActionRedoOnlineWork {
            val split = msgContent.split(",")
            // Fields are not trimmed, and a message without a comma leaves onsiteHomeworkID empty.
            // For example, "5,h9" gives "5" and "h9".
            return ActionRedoOnlineWork(split[0], split.getOrElse(1) { "" })
        }
    }
}
