/*
 * Builds a control action from a comma-separated message carrying a user ID, a new URL and an
 * onsiteHomeworkID.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionReloadOnlineWork(
    var userID: String,
    var newUrl: String,
    var onsiteHomeworkID: String
) :
    SCControlAction(151) {
    companion object {
        fun createContent(
            msgContent: String,
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): ActionReloadOnlineWork {
            val split = msgContent.split(",")
            // Fields map in order and are not trimmed. Missing ones become empty strings, so "5,u"
            // leaves onsiteHomeworkID empty.
            return ActionReloadOnlineWork(
                split[0],
                split.getOrElse(1) { "" },
                split.getOrElse(2) { "" }
            )
        }
    }
}
