/*
 * Builds an ActionStateAnswerMachineEnd from a message body whose first comma-separated field is
 * the answer machine id.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionStateAnswerMachineEnd(var scType: Int,
                                       var actionType: Int,
                                       var answerMachineID: String  //答题器ID
) : SCControlAction(114) {

    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateAnswerMachineEnd {
            val fields = msgContent.split(",")
            // Only the first field is used, so "a7,x" yields the id "a7" and everything after the
            // first comma is dropped.
            return ActionStateAnswerMachineEnd(scType, actionType, fields[0])
        }
    }


}
