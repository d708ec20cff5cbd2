package com.dalvator.agencystudent.features.liveclass

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout
import org.junit.Test

/** The whiteboard of the live class (J10): the courseware from the server and the teacher's actions over RTM. */
class LiveClassWhiteboardTest : LiveClassTest() {

    @Test
    fun theFirstCoursewarePageIsDownloadedFromTheServer() {
        val live = enterClass()
        waitFor { live.mDownloadCourseState }
    }

    @Test
    fun theTeachersMaterialChoiceReachesTheWhiteboard() {
        val live = enterClass()
        // the board takes the teacher's actions once the first courseware page is there
        waitFor { "100001_rtm" in joined && live.mDownloadCourseState }
        // the teacher's first drawing action (sequence 0) selects material 7003
        teacherSends("[0,6,7003,1]", 1)
        val board = live.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager
        waitFor { board.mMaterialID == 7003L }
    }
}
