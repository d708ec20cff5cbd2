/*
 * Drives the live-class whiteboard. Each test enters the class and waits until the teacher's
 * client has seen the student join and the first courseware page is in. The teacher then sends
 * action strings, and the test polls the draw manager, its current page or the board's views. The
 * last test reverses the direction: it touches the board and filters what the teacher's client
 * receives.
 */
package com.dalvator.agencystudent.features.liveclass

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.liveclass.ActionsFlow
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCircle
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathLine
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64

/** The whiteboard of the live class: the courseware from the server and the teacher's actions over RTM. */
class LiveClassWhiteboardTest : LiveClassTest() {

    @Test
    fun theFirstCoursewarePageIsDownloadedFromTheServer() {
        val live = enterClass()
        waitFor { live.mDownloadCourseState }
    }

    @Test
    fun aFirstPageThatCannotBeDownloadedStillLetsTheClassGoOn() {
        // The hook runs on the class detail before the teacher joins and the class screen opens,
        // so every courseware file URL ends in ".missing". The wait shows that the download state
        // still turns true.
        val live = enterClass { detail ->
            detail.course_schedule_detail.materials!!.forEach { m -> m.fileItems!!.forEach { it.file_url += ".missing" } }
        }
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

    @Test
    fun theTeachersLineCircleTextAndEraserLandOnTheCurrentPage() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined && live.mDownloadCourseState }
        val board = live.findViewById<DrawingViewLayout>(R.id.drawingView)
        fun paths() = board.mDrawManager.dataSource.current().mArrayOfPaths
        // each stroke on page 0 of material 7001 (a 1000-wide canvas) is kept on the page when the teacher saves its path
        teacherSends("[0,0,7001,0,0,0,1000,1000,3,1,0,200001,0,11,FF0000FF,0,(100,100,1),(300,300,2)][1,2,7001,0,0,200001,11]", 1)
        // Each message holds two actions, a stroke and the save of its path, and both carry path
        // id 11. The wait checks that the kept path is a line and not an eraser.
        waitFor { paths().any { it is SCPathLine && it.pathId == 11L && !it.opt.isEraser() } }
        // Sequence numbers continue from the previous message: 2 and 3 follow 0 and 1.
        teacherSends("[2,1,7001,0,0,0,1000,1000,0,1,0,500,500,100,0,62831,0,200001,12,0000FFFF][3,2,7001,0,0,200001,12]", 1)
        waitFor { paths().any { it is SCPathCircle && it.pathId == 12L } }
        // The text travels Base64-encoded, and the board shows it decoded as "1/2" in a TextView
        // of its temporal layout.
        val text = Base64.getEncoder().encodeToString("1/2".toByteArray())
        teacherSends("[4,14,7001,0,1000,1000,100,600,0,300,60,40,0,$text,#FF0000,sans,200001]", 1)
        waitFor { board.findViewById<ViewGroup>(R.id.drawTemporalLayout).children.any { it is TextView && it.text.toString() == "1/2" } }
        // a transparent stroke is the eraser
        teacherSends("[5,0,7001,0,0,0,1000,1000,41,1,0,200001,0,13,00000000,0,(100,100,1),(300,300,2)][6,2,7001,0,0,200001,13]", 1)
        waitFor { paths().any { it.pathId == 13L && it.opt.isEraser() } }
    }

    @Test
    fun aPageTurnChangesTheCurrentPageAndClearAllEmptiesIt() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined && live.mDownloadCourseState }
        val board = live.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager
        teacherSends("[0,0,7001,0,0,0,1000,1000,3,1,0,200001,0,21,FF0000FF,0,(100,100,1),(300,300,2)][1,2,7001,0,0,200001,21]", 1)
        waitFor { board.dataSource.current().mArrayOfPaths.any { it.pathId == 21L } }
        // Page 0 is held here so that the clear-all below can be checked on it after the page has
        // turned.
        val first = board.dataSource.current()
        // from page 0 to page 1 of material 7001: a page without the line
        teacherSends("[2,4,7001,1,200001,0]", 1)
        waitFor { board.curPageKey == "7001_1" }
        val second = board.dataSource.current()
        assertNotSame(first, second)
        assertEquals("7001_1", second.mPageKey)
        assertTrue(second.mArrayOfPaths.none { it.pathId == 21L })
        // the teacher clears everything (action 119, an order)
        teacherSends("[3,119,]", 1)
        // The wait is on the page-0 object kept earlier, not on the current page.
        waitFor { first.mArrayOfPaths.isEmpty() }
    }

    @Test
    fun theStudentsStrokeIsSentToTheTeacherOnlyWhileWritingIsEnabled() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined && live.mDownloadCourseState }
        val board = live.findViewById<DrawingViewLayout>(R.id.drawingView)
        // A stroke from the board's centre: down, four moves and up, 20 ms apart, each 10 px
        // further right and down.
        fun stroke() {
            val t = SystemClock.uptimeMillis()
            val x = board.width / 2f
            val y = board.height / 2f
            (0..5).forEach { i ->
                val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 5 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                board.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x + i * 10, y + i * 10, 0))
            }
        }
        // line actions ("[index,0,...]") the teacher got from the student
        fun linesSent() = received.toList().map { Gson().fromJson(it.second, ActionsFlow::class.java) }
            .filter { it.scType == 0 && Regex("""\[\d+,0,.*""").matches(it.scMsg) }
        // Writing is turned on for student 100001 before the first stroke, and turned off with 106
        // before the second.
        teacherSends("[0,105,100001]", 1)
        waitFor { board.mDrawManager.canDrawPath() }
        stroke()
        waitFor { linesSent().isNotEmpty() }

        teacherSends("[1,106,100001,0]", 1)
        waitFor { !board.mDrawManager.canDrawPath() }
        // Clearing drops the lines of the first stroke, so only the second stroke can count.
        received.clear()
        stroke()
        // Idle time and a short sleep give any line from the second stroke a chance to arrive
        // before the check that none did.
        idle(2)
        Thread.sleep(200)
        assertTrue(linesSent().isEmpty())
    }
}
