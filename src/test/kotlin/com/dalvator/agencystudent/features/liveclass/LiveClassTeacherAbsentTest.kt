package com.dalvator.agencystudent.features.liveclass

import android.view.View
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LiveClassTeacherAbsentTest : LiveClassTest() {

    @Test
    fun tenMinutesWithoutTheTeacherEndTheClass() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined }
        // the teacher's client leaves the class channel and logs out
        teacher.release()
        repeat(11) { idle(60) }
        val found = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, "老师不在直播间已经10分钟", View.FIND_VIEWS_WITH_TEXT)
        assertTrue(found.isNotEmpty())
        waitFor { "100001" !in server.presentIn("50001").split(",") }
        idle(10)
        assertTrue(live.isFinishing)
    }
}
