package com.dalvator.agencystudent.features.liveclass

import android.Manifest
import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.liveclass.ActionMessage
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Base of the live-class tests: class 50001 entered from My courses, the teacher played by a second RTM client in this JVM. */
@Config(qualifiers = "h2000dp")
abstract class LiveClassTest : AppTest() {

    /** What the teacher's client saw: members joining its class channel, and peer messages (sender, text). */
    protected val joined = mutableListOf<String>()
    protected val received = mutableListOf<Pair<String, String>>()
    /** Messages the teacher's client got in the class channel (sender, text). */
    protected val heardInClass = mutableListOf<Pair<String, String>>()
    protected lateinit var teacher: RtmClient
    private var teacherChannel: RtmChannel? = null
    private var classScreen: LiveClassActivity? = null

    /** Signs in as the seed student, taps class 50001 in My courses, lets the teacher in and starts the class. */
    protected fun enterClass(courseware: (CourseScheduleDetailEntity) -> Unit = {}): LiveClassActivity {
        Navigator.showMineCourseActivity(signIn())
        val screen = nextScreen<Activity>()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.courseNameTextView)?.text?.toString() == "第3讲 分数的意义" }
        waitFor { row() != null }
        Thread.sleep(1000)
        row()!!.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val detail = LiveClassData.instance.get<CourseScheduleDetailEntity>("CourseScheduleDetailEntity")!!
        courseware(detail)
        teacherJoins(detail)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        return nextScreen<LiveClassActivity>().also { classScreen = it }
    }

    private fun teacherJoins(detail: CourseScheduleDetailEntity) {
        teacher = RtmClient.createInstance(app, detail.getAgoraAppID(), object : RtmClientListener {
            override fun onConnectionStateChanged(state: Int, reason: Int) {}
            override fun onMessageReceived(message: RtmMessage, peerId: String) {
                received.add(peerId to message.text)
            }
            override fun onTokenExpired() {}
            override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {}
        })
        teacher.login("", "${detail.getTeacherID()}_rtm", null)
        teacherChannel = teacher.createChannel("${detail.getCourseScheduleID()}_rtm", object : RtmChannelListener {
            override fun onMemberCountUpdated(memberCount: Int) {}
            override fun onAttributesUpdated(attributeList: MutableList<RtmChannelAttribute>?) {}
            override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
                heardInClass.add(fromMember.userId to message.text)
            }
            override fun onMemberJoined(member: RtmChannelMember) {
                joined.add(member.userId)
            }
            override fun onMemberLeft(member: RtmChannelMember) {}
        })
        idle()
        teacherChannel!!.join(null)
        idle()
    }

    /** The teacher sends an action message to the student, as the teacher's client does. */
    protected fun teacherSends(scMsg: String, scType: Int) {
        teacher.sendMessageToPeer("100001_rtm", teacher.createMessage().apply { text = ActionMessage(scMsg, scType, "100001").toJson() }, null)
    }

    /** The teacher sends an action message to the whole class, in the class channel. */
    protected fun teacherSendsToClass(scMsg: String, scType: Int) {
        teacherChannel!!.sendMessage(teacher.createMessage().apply { text = ActionMessage(scMsg, scType, "-1").toJson() }, null)
    }

    @After
    fun teacherLeaves() {
        if (::teacher.isInitialized) teacher.release()
    }

    /**
     * The system closes the class screen as it closes any (pause, stop, destroy), so that it leaves the RTC channel and
     * the class's objects for the next test.
     */
    @After
    fun classCloses() {
        val live = classScreen ?: return
        if (live.isDestroyed) return
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(live)
            callActivityOnStop(live)
            callActivityOnDestroy(live)
        }
    }
}
