/*
 * Holds a control action with only scType and actionType. createContent copies those two arguments
 * and reads no message text.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionRandomSetup(
    var scType: Int,
    var actionType: Int
) :
    SCControlAction(122) {
    companion object {
        fun createContent(
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): ActionRandomSetup {
            return ActionRandomSetup(scType, actionType)
        }
    }
}
