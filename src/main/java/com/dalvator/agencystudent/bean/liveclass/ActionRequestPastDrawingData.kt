/*
 * Formats a sequence range as [0,107,start,end]; for example, 5 and 9 give [0,107,5,9].
 */
package com.dalvator.agencystudent.bean.liveclass

class ActionRequestPastDrawingData(private var startSequenceNum: Int, private var endSequenceNum: Int) {

    fun content(): String = "[0,107,${startSequenceNum},${endSequenceNum}]"
}
