/*
 * Parses a comma-separated message into an ActionRandomPick that holds a user ID and an optional
 * name and avatar. Only the companion's createContent builds it from that text.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionRandomPick(
    var scType: Int,
    var actionType: Int,
    var userID: String,
    var name: String?,
    var avatar: String?
) :
    SCControlAction(124) {
    companion object {
        fun createContent(
            scType: Int,
            actionType: Int,
            sequenceNum: Int,
            scMsg: String
        ): ActionRandomPick {
            val split = scMsg.split(",")
            // With no comma, the whole trimmed message becomes userID and name and avatar are
            // empty. Otherwise any missing field becomes empty, so "7, Ann" gives "7", "Ann" and
            // "".
            if (split.size == 1) {
                return ActionRandomPick(scType, actionType, split[0].trim(), "", "")
            } else {
                return ActionRandomPick(
                    scType,
                    actionType,
                    split[0].trim(),
                    split.getOrElse(1) { "" }.trim(),
                    split.getOrElse(2) { "" }.trim()
                )
            }
        }
    }
}
