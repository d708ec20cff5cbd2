/*
 * Holds a homework-scoring command for one user, parsed by position from a comma-separated
 * message. Unlike the end command, it keeps neither scType nor actionType.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/*
////////////////////////////////////////////////////////////////////////////////
-> 在线作业判分指令
////////////////////////////////////////////////////////////////////////////////
 */
data class ActionJudgeOnlineWork(var userID : String,
                                 var judgeScore: Int,
                                 var onsiteHomeworkID: String) :
        SCControlAction(150) {
    companion object {
        // msgContent: userID,judgeScore,onsiteHomeworkID
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionJudgeOnlineWork {
            var elements = msgContent.split(",")
            // "u7,85,h2" yields judgeScore 85. A non-numeric score throws, and a missing field
            // throws IndexOutOfBoundsException.
            return ActionJudgeOnlineWork(elements[0], elements[1].toInt(), elements[2])
        }
    }
}
