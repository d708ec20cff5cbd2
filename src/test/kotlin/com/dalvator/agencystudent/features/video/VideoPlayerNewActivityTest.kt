/*
 * Exercises replay playback reached from the My courses list. A test signs in, opens the list,
 * waits for the row whose course name matches and taps it. A class with a replay starts
 * VideoPlayerNewActivity with the replay URL; ExoPlayer loads that URL, and the speed menu sets
 * the playback speed. A class without a replay only shows a toast, and an empty URL makes the
 * player finish at once.
 */
package com.dalvator.agencystudent.features.video

import android.app.Activity
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Watching the replay of a finished class from its row in My courses. */
@Config(qualifiers = "h2000dp")
class VideoPlayerNewActivityTest : AppTest() {

    /** Signs in, opens My courses and taps the row of this class; returns the sign-in screen. */
    private fun tapClass(name: String): Activity {
        val login = signIn()
        Navigator.showMineCourseActivity(login)
        val screen = nextScreen<Activity>()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are looked up again on each call because the list fills asynchronously and recycles
        // its child views. Only laid-out children are searched, which the tall h2000dp screen
        // keeps on screen.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.courseNameTextView)?.text?.toString() == name }
        waitFor { row() != null }
        row()!!.performClick()
        return login
    }

    @Test
    fun aFinishedClassPlaysItsReplayAtTheChosenSpeed() {
        tapClass("第2讲 认识分数")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Peeks at the start intent before nextScreen consumes it, to read the URL extra the
        // player received.
        val url = shadowOf(app).peekNextStartedActivity().getStringExtra(VideoPlayerNewActivity.VIDEO_Url)!!
        assertTrue(url, url.endsWith("/files/replay/50003.mp4"))
        val screen = nextScreen<VideoPlayerNewActivity>()
        val player = screen.findViewById<PlayerView>(R.id.videoPlayerView).player!!
        waitFor { player.currentMediaItem != null }
        assertEquals(Uri.parse(url), player.currentMediaItem!!.playbackProperties!!.uri)
        screen.tap(R.id.fastSpeedButton)
        screen.tap(R.id.twoBtn)
        // Choosing 2X must change both the player's speed and the speed button's label.
        assertEquals(2f, player.playbackParameters.speed)
        assertEquals("2X", screen.findViewById<TextView>(R.id.fastSpeedButton).text.toString())
        // a second tap on the same button within 500 ms is dropped
        Thread.sleep(600)
        screen.tap(R.id.fastSpeedButton)
        screen.tap(R.id.oneBtn)
        assertEquals(1f, player.playbackParameters.speed)
        assertEquals("1X", screen.findViewById<TextView>(R.id.fastSpeedButton).text.toString())
    }

    @Test
    fun aFinishedClassWithoutReplayOpensNothing() {
        tapClass("Lesson 4 Colours")
        idle(1)
        assertTrue(ShadowToast.showedToast("暂无课程回放"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutAUrlThePlayerCloses() {
        val login = signIn()
        Navigator.showVideoPlayActivity(login, "")
        // An empty URL must finish the player during creation, so nextScreen already sees it
        // finishing.
        assertTrue(nextScreen<VideoPlayerNewActivity>().isFinishing)
    }
}
