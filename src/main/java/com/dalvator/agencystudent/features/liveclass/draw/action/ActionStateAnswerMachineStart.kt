/*
 * Parses an answer-machine start message into option count, machine id and alarm time. The scType
 * and actionType come from the caller.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionStateAnswerMachineStart(var scType: Int,
                                         var actionType: Int,
                                         var optionCount: Int,  //选项数量
                                         var answerMachineID: String,  //答题器ID
                                         var alarmClockTime: Int  //设置闹钟时间
) : SCControlAction(115) {

    companion object {
        /**
         * Fields are read in the order count, id, time; for example "4,q1,30" gives 4 options, id
         * "q1" and time 30. Fewer than three fields throws IndexOutOfBoundsException, and a
         * non-integer count or time throws NumberFormatException.
         */
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateAnswerMachineStart {
            val fields = msgContent.split(",")
            val optionCount = fields[0].toInt()
            val answerMachineID = fields[1]
            val alarmClockTime = fields[2].toInt()
            // The constructor takes scType and actionType first, which is not the order of the
            // message fields.
            return ActionStateAnswerMachineStart(
                    scType,
                    actionType,
                    optionCount,
                    answerMachineID,
                    alarmClockTime
            )

        }
    }


}
