package com.dalvator.agencystudent.features.liveclass

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import com.dalvator.agencystudent.features.main.MainActivity
import com.dalvator.agencystudent.features.pay.PayOrderActivity
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.observe.ObservableManager
import com.google.android.material.tabs.TabLayout
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.math.BigDecimal
import java.net.URL
import javax.imageio.ImageIO

/** The live class: joining it, the student's signals reaching the teacher, the teacher's reaching the student. */
class LiveClassActivityTest : LiveClassTest() {

    @Test
    fun theStudentJoinsTheClassAndHerRaisedHandReachesTheTeacher() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined }
        // a long press raises the hand
        live.findViewById<View>(R.id.handleUpLayout).performLongClick()
        waitFor { received.any { it.first == "100001_rtm" && it.second.contains("[0,110,100001]") } }
    }

    /** Entering puts the student in the class at the server; leaving asks, bills the time spent, tells the server and closes. */
    @Test
    fun leavingAsksFirstThenBillsTheTimeAndTellsTheServer() {
        val live = enterClass()
        waitFor { "100001" in server.presentIn("50001").split(",") && live.mRtcJoinChannelState }
        // some seconds of class
        idle(5)
        val billedBefore = server.billedSecondsIn("50001")
        live.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        idle()
        assertTrue(live.isFinishing)
        waitFor { "100001" !in server.presentIn("50001").split(",") && server.billedSecondsIn("50001") > billedBefore }
        // the seconds of this class, billed on leaving and not by the push every five minutes
        assertTrue(server.billedSecondsIn("50001") - billedBefore < 60)
    }

    /** The teacher opens the discussion and writes in it; the student reads it in the chat window and answers the class. */
    @Test
    fun theClassDiscussionCarriesTheTeachersAndTheStudentsMessages() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined && live.mDownloadCourseState }
        // the teacher's class status with the discussion open (field 14), then a discussion message from the teacher
        teacherSendsToClass("[0,109,45,0,0,0,,-1,0,0,0,,,0,0,0,1]", 1)
        teacherSendsToClass("0,200001,1,&#12&+-X?请大家看第一题", 5)
        // a moment later on the messages' clock, a classmate writes in the same second of the discussion
        idle(1)
        teacherSendsToClass("0,100002,1,&#12&+-X?我也看到了", 5)
        // the side bar's chat button
        shadowOf(live.findViewById<View>(R.id.homeworkListImageView)).checkedPerformClick()
        val chat = shadowOf(app).latestPopupWindow.contentView
        val messages = chat.findViewById<RecyclerView>(R.id.rvPublicChat)
        fun shown() = (0 until messages.childCount).map { messages.getChildAt(it).findViewById<TextView>(R.id.msgContentTV)?.text?.toString() }
        waitFor { shown().containsAll(listOf("请大家看第一题", "我也看到了")) }

        chat.findViewById<EditText>(R.id.sendEdiText).setText("老师，我看到了")
        shadowOf(chat.findViewById<View>(R.id.btnSend)).checkedPerformClick()
        waitFor { heardInClass.any { it.first == "100001_rtm" && it.second.contains("老师，我看到了") } }
    }

    /** The teacher writes to the student alone; the red dot shows, the chat window's private tab holds it, and her answer from there reaches the teacher. */
    @Test
    fun theTeachersPrivateMessageShowsInThePrivateTabAndTheAnswerReachesTheTeacher() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined && live.mDownloadCourseState }
        // a private message (scType 2) to the student
        teacherSends("下课后留一下", 2)
        waitFor { live.findViewById<View>(R.id.chatTipImageView).visibility == View.VISIBLE }
        shadowOf(live.findViewById<View>(R.id.homeworkListImageView)).checkedPerformClick()
        val chat = shadowOf(app).latestPopupWindow.contentView
        chat.findViewById<TabLayout>(R.id.tableLayout).getTabAt(1)!!.view.performClick()
        val messages = chat.findViewById<RecyclerView>(R.id.rvPrivateChat)
        waitFor {
            (0 until messages.childCount).any {
                messages.getChildAt(it).findViewById<TextView>(R.id.messageTextView)?.text?.toString()?.endsWith("：下课后留一下") == true
            }
        }

        chat.findViewById<EditText>(R.id.sendEdiText).setText("好的，老师")
        shadowOf(chat.findViewById<View>(R.id.btnSend)).checkedPerformClick()
        waitFor { received.any { it.first == "100001_rtm" && it.second.contains("好的，老师") } }
    }

    @Test
    fun theTeachersChoiceQuestionIsAnsweredAndTheAnswerReachesTheTeacher() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined && live.mDownloadCourseState }
        // the teacher's class status opens single-choice question Q1 (field 2) with 4 options and 60 seconds
        teacherSendsToClass("[0,109,45,0,1,4,Q1,-1,0,60]", 1)
        waitFor { live.findViewById<View>(R.id.selectLayout)?.isShown == true }
        shadowOf(live.findViewById<View>(R.id.optionB)).checkedPerformClick()
        shadowOf(live.findViewById<View>(R.id.selectLayout).findViewById<View>(R.id.confirmButton)).checkedPerformClick()
        // B is answer code 66
        waitFor { received.any { it.first == "100001_rtm" && it.second.contains("[0,116,66]") } }
    }

    /** The settings show the balance of the class detail, which is the account the top-up screen then shows; recharging opens it. */
    @Test
    fun theSettingsShowTheBalanceAndRechargeOpensTheTopUpForTheStudent() {
        val live = enterClass()
        waitFor { live.mRtcJoinChannelState }
        shadowOf(live.findViewById<View>(R.id.settingImageView)).checkedPerformClick()
        val settings = shadowOf(app).latestPopupWindow.contentView
        val balance = settings.findViewById<TextView>(R.id.tvTimeTotal).text.toString()

        shadowOf(settings.findViewById<View>(R.id.btnCharge)).checkedPerformClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(PayOrderActivity::class.java.name, shadowOf(app).peekNextStartedActivity().component!!.className)
        assertTrue(live.isFinishing)
        val topUp = nextScreen<Activity>()
        fun coins(id: Int, unit: String) = topUp.findViewById<TextView>(id)?.text?.toString()?.removeSuffix(unit)?.toBigDecimalOrNull()
        waitFor {
            topUp.findViewById<TextView>(R.id.accountTextView)?.text?.toString() == "138****0001" &&
                coins(R.id.timeAvailableTextView, "充值金币") != null && coins(R.id.oldTimeAvailableTextView, "赠送金币") != null
        }
        val fen = (coins(R.id.timeAvailableTextView, "充值金币")!! + coins(R.id.oldTimeAvailableTextView, "赠送金币")!!).movePointRight(2).toInt()
        // the class costs 12 yuan an hour: 20 fen a minute
        assertEquals("当前剩余金币${BigDecimal(fen).movePointLeft(2)}金币，预计支持课程${fen / 20}分钟", balance)
    }

    /** Homework turned on by the class status: the photo from the camera is uploaded, kept at the server, and its URL reaches the teacher. */
    @Test
    fun theHomeworkPhotoIsUploadedAndItsUrlReachesTheTeacher() {
        val live = enterClass()
        waitFor { "100001_rtm" in joined && live.mDownloadCourseState }
        // the teacher's class status with homework HW1 on (field 1) and its id (field 9)
        teacherSendsToClass("[0,109,45,1,0,0,,-1,0,0,300,HW1]", 1)
        val homework = live.findViewById<View>(R.id.homeworkRelativeLayout)
        waitFor { homework.isShown }
        shadowOf(homework.findViewById<View>(R.id.takePhotoBtn)).checkedPerformClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // the camera screen asks the system's camera for a photo written through a content:// URI
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        val camera = nextScreen<Activity>()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null)

        waitFor { received.any { it.first == "100001_rtm" && it.second.contains("[0,151,100001,") } }
        val url = Regex("""\[0,151,100001,([^,]+),HW1]""").find(received.last { it.second.contains("[0,151,") }.second)!!.groupValues[1]
        assertEquals(48, ImageIO.read(URL(url)).height)
    }

    /** Logging in as the student elsewhere cuts the class's signalling: the network dialog, and the offer to leave. */
    @Test
    fun aSecondLoginOfTheStudentCutsTheClassConnection() {
        val live = enterClass()
        waitFor { live.mCanShowRtcRtmNetworkErrorDialog }
        val detail = LiveClassData.instance.get<CourseScheduleDetailEntity>("CourseScheduleDetailEntity")!!
        val elsewhere = RtmClient.createInstance(app, detail.getAgoraAppID(), object : RtmClientListener {
            override fun onConnectionStateChanged(state: Int, reason: Int) {}
            override fun onMessageReceived(message: RtmMessage, peerId: String) {}
            override fun onTokenExpired() {}
            override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {}
        })
        elsewhere.login("", "100001_rtm", null)
        waitFor { live.mRtcRtmNetworkErrorDialog.isShowing }
        assertEquals(
            live.getString(R.string.kicked_out_tip),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titleTextView).text.toString()
        )
        elsewhere.release()
    }

    /** The session ended elsewhere while the student is in class: Main, below the class, tells so, and confirming closes the class. */
    @Test
    fun aSessionEndedElsewhereDuringTheClassClosesTheClass() {
        val live = enterClass()
        // Main, under the class in its task
        val home = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // what the app's HTTP layer tells on a 110 answer
        ObservableManager.get().notify("KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE", Failure.BusinessError(110, "登录已失效，请重新登录"))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.hintTextView) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rightButton).performClick()
        idle()
        assertTrue(live.isFinishing)
        assertTrue(home.isFinishing)
    }

    /** The teacher gone and silent for ten minutes: the class tells so, the exit state goes to the server, the class closes. */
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
