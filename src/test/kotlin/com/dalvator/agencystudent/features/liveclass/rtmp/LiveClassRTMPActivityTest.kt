package com.dalvator.agencystudent.features.liveclass.rtmp

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The HD stream class, entered from its row in My courses. */
@Config(qualifiers = "h2000dp")
class LiveClassRTMPActivityTest : AppTest() {

    /** Signs in, taps the row of the seed live-stream class and starts the screen the app opened. */
    private fun enter(): LiveClassRTMPActivity {
        val login = signIn()
        Navigator.showMineCourseActivity(login)
        val courses = nextScreen<Activity>()
        val list = courses.findViewById<RecyclerView>(R.id.recyclerView)
        // Re-reads the list's children on each call, since the rows appear only after the courses
        // load.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.courseNameTextView)?.text?.toString() == "浮力小实验" }
        waitFor { row() != null }
        // Navigator refuses a second entry within a second of the last one, and it outlives a test
        Thread.sleep(1000)
        row()!!.performClick()
        // The tap starts the class screen asynchronously, and nextScreen needs a recorded start to
        // take.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return nextScreen()
    }

    /** Mine's classroom password opens the class; the stream the server hands out plays under the masked phone. */
    @Test
    fun theClassroomPasswordOpensTheClassAndItsStreamPlaysUnderTheMaskedPhone() {
        Navigator.showPasswordClassRoomActivity(signIn())
        val password = nextScreen<Activity>()
        password.type(R.id.passwordET, "50005")
        password.tap(R.id.btnSubmit)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val screen = nextScreen<LiveClassRTMPActivity>()
        val player = screen.findViewById<StandardGSYVideoPlayer>(R.id.rtmpPlayer)
        // The stream tip is hidden once the player reports that it is playing.
        waitFor { player.currentState == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING }
        assertEquals(View.GONE, screen.findViewById<TextView>(R.id.tvStreamTip).visibility)
        // The phone 13800000001 is shown with its middle four digits masked, as 138****0001.
        assertEquals(
            "学生138****0001正在观看        版权所有，禁止盗版",
            screen.findViewById<TextView>(R.id.marqueeTV).text.toString()
        )
    }

    /** Entering tells the server the student is in the class; leaving asks first, then tells it the student left. */
    @Test
    fun leavingAsksFirstThenClosesAndTellsTheServer() {
        val screen = enter()
        // The server's presence list is comma-separated ids; splitting keeps a longer id that
        // contains "100001" from matching.
        waitFor { server.presentIn("50005").split(",").contains("100001") }
        screen.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals("确定要退出课堂吗？", dialog.findViewById<TextView>(R.id.titleTextView).text.toString())
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        // The screen finishes at once on confirm, but the server hears of the leave later, hence
        // the wait.
        assertTrue(screen.isFinishing)
        waitFor { !server.presentIn("50005").split(",").contains("100001") }
    }
}
