/*
 * Holds the ActionRandomUnPick control action with just scType and actionType. createContent
 * copies those two arguments and parses no message text.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionRandomUnPick(
    var scType: Int,
    var actionType: Int
) :
    SCControlAction(124) {
    companion object {
        fun createContent(
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): ActionRandomUnPick {
            return ActionRandomUnPick(scType, actionType)
        }
    }
}
