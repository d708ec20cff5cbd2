package com.dalvator.agencystudent.features.liveclass

import android.view.View
import com.dalvator.agencystudent.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The live class (J9): joining it, and the student's signals reaching the teacher. */
class LiveClassActivityTest : LiveClassTest() {

    @Test
    fun theStudentJoinsTheClassAndHerRaisedHandReachesTheTeacher() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined }
        // a long press raises the hand
        live.findViewById<View>(R.id.handleUpLayout).performLongClick()
        waitFor { received.any { it.first == "100001_rtm" && it.second.contains("[0,110,100001]") } }
    }

    @Test
    fun leavingAsksFirstAndThenClosesTheClass() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined }
        live.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        idle()
        assertTrue(live.isFinishing)
    }
}
