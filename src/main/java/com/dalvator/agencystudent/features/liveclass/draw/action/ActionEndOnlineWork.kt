/*
 * Holds an end-online-homework command, built by splitting a comma-separated message into material
 * ID, presenting page and homework ID. The scType and actionType passed to the factory are kept
 * alongside these fields.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/*
////////////////////////////////////////////////////////////////////////////////
-> 结束在线作业指令
////////////////////////////////////////////////////////////////////////////////
 */
data class ActionEndOnlineWork(var materialID: String,
                               var presentingPage: Int,
                               var onsiteHomeworkID: String,
                               var scType: Int,
                               var actionType: Int) :
        SCControlAction(113) {


    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionEndOnlineWork {
            var elements = msgContent.split(",")
            // Fields are read by position, so "m1,3,h9" gives materialID "m1", presentingPage 3
            // and onsiteHomeworkID "h9". Fields past the third are ignored, fewer than three
            // throw, and a non-integer page throws NumberFormatException.
            return ActionEndOnlineWork(elements[0], elements[1].toInt(), elements[2], scType, actionType)
        }
    }
}
