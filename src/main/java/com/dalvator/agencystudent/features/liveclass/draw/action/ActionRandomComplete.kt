/*
 * Holds a random-pick completion command. Only the given scType and actionType are stored, and no
 * message body is parsed.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionRandomComplete(var scType: Int, var actionType: Int) :
        SCControlAction(131) {
    companion object {
        fun createContent(scType: Int, actionType: Int, sequenceNum: Int): ActionRandomComplete {
            return ActionRandomComplete(scType, actionType)
        }
    }
}
