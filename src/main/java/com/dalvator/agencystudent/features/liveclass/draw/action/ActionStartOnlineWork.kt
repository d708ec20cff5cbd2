/*
 * Parses a comma-separated message body into an ActionStartOnlineWork. The result holds the
 * material id, the zero-based page, the countdown length and the homework id, plus the scType and
 * actionType the caller passes in.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionStartOnlineWork(var materialID: String,  //课件id
                                 var presentingPage: Int, // 课件页码 从0开始
                                 var durationTime: Int,  //倒计时时间
                                 var onsiteHomeworkID: String,  //课堂练习id
                                 var scType: Int,
                                 var actionType: Int
) : SCControlAction(112) {


    companion object {
        /**
         * Fields are read in the order id, page, duration, homework id, and any extra fields are
         * ignored; for example "m1,0,60,h9" gives page 0 and duration 60. Fewer than four fields
         * throws IndexOutOfBoundsException, and a non-integer page or duration throws
         * NumberFormatException.
         */
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStartOnlineWork {
            val fields = msgContent.split(",")
            val materialID = fields[0]
            val presentingPage = fields[1].toInt()
            val durationTime = fields[2].toInt()
            val onsiteHomeworkID = fields[3]
            return ActionStartOnlineWork(materialID, presentingPage, durationTime, onsiteHomeworkID, scType, actionType)
        }
    }
}
