/*
 * Taps a class in My courses and checks the outcome: either the live-class screen starts, with the
 * cached schedule detail or the bystander extras, or a dialog shows the server's refusal and no
 * screen starts. tapClass signs in, waits for the named row and clicks it. startedScreen waits for
 * the next activity the app would start and takes it from the queue. dialogMessage reads the
 * message view of the newest dialog.
 */
package com.dalvator.agencystudent.features.course.base

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Entering a class from a row of My courses (its first tab lists every class of the student). */
@Config(qualifiers = "h2000dp")
class CourseStatusFragmentTest : AppTest() {

    /**
     * Compared as a string with the class name of the started intent's component.
     */
    private val liveClass = "com.dalvator.agencystudent.features.liveclass.LiveClassActivity"

    /** Signs in (as the seed student unless given), opens My courses and taps the row of this class. */
    private fun tapClass(name: String, phone: String = "13800000001", password: String = "study2024") {
        val login = signIn(phone, password)
        Navigator.showMineCourseActivity(login)
        val screen = nextScreen<Activity>()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Returns null until a row with this name is laid out, and the wait below polls it.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.courseNameTextView)?.text?.toString() == name }
        waitFor { row() != null }
        // Navigator refuses a second entry within a second of the last one, and it outlives a test
        Thread.sleep(1000)
        row()!!.performClick()
    }

    private fun startedScreen(): Intent {
        // Peeking leaves the intent queued, so the next line can still take it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aBoughtClassInProgressCachesItsDetailAndOpensTheLiveClass() {
        tapClass("第3讲 分数的意义")
        assertEquals(liveClass, startedScreen().component!!.className)
        // The detail is read from LiveClassData under this key, and !! fails the test if nothing
        // was stored there.
        val detail = LiveClassData.instance.get<CourseScheduleDetailEntity>("CourseScheduleDetailEntity")!!
        assertEquals("50001", detail.getCourseScheduleID())
    }

    @Test
    fun aClassOpenToBystandersIsEnteredAsBystander() {
        tapClass("第5讲 小数的加减")
        val intent = startedScreen()
        assertEquals(liveClass, intent.component!!.className)
        // The -1 default makes a missing extra fail the check instead of passing silently.
        assertEquals(1, intent.getIntExtra("bystander", -1))
        assertTrue(intent.getBooleanExtra("allowBystander", false))
    }

    private fun dialogMessage() =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.messageTextView)?.text?.toString()

    @Test
    fun aClassNotOpenYetIsRefusedWithTheServersReason() {
        tapClass("第4讲 分数的大小")
        waitFor { dialogMessage() != null }
        assertTrue(dialogMessage()!!.startsWith("课程尚未开始"))
        // Null here means the refusal started no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theClassesLecturerIsRefused() {
        tapClass("第3讲 分数的意义", "13900000001", "teach2024")
        waitFor { dialogMessage() != null }
        assertEquals("您是本堂课主讲老师，不能从学生端进入。请从教师端进入课堂", dialogMessage())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
