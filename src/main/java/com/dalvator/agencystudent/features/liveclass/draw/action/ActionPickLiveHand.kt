/*
 * Holds a hand-pick command: the action type plus the picked user's ID and nickname, taken from
 * the message.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionPickLiveHand(var actionType: Int, var userID: String, var userNickName: String) : SCControlAction(130) {
    companion object {
        fun crateContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionPickLiveHand {
            var elements = msgContent.split(",")

            // A nickname containing a comma is cut at that comma.
            return ActionPickLiveHand(actionType, elements[0], elements[1])
        }
    }
}
