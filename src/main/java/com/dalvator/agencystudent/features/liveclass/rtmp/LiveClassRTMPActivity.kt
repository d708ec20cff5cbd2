/*
 * Plays a class's live stream in landscape and runs the class around it. initialize reads the
 * course from LiveClassData, finishing when it is absent. It then fills LiveClassDataManager's
 * shared state, builds the side bar and the user list, and observes the view model. Last, it asks
 * for the stream and starts a one-second coroutine ticker. The stream loops through requestStream,
 * the mRTMPVideoBeanSuccess observer and play; a failure or a class that has not started is
 * re-requested through mainThreadHandler. Each tick polls the web messages and, while a billing
 * record exists and the player plays, bills the time. onDestroy cancels the ticker, drops pending
 * posts and releases the shared state.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Handler
import android.view.View
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseRTMPBean
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.DiscussMsg
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.LiveConsumerRecord
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.di.viewmodel.LiveClassViewModel
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.pushClassInterval
import com.dalvator.agencystudent.features.liveclass.updateClassBalance
import com.dalvator.agencystudent.features.liveclass.LivingLogType
import com.dalvator.agencystudent.features.liveclass.config.LiveClassConfig
import com.dalvator.agencystudent.features.liveclass.config.LiveClassState
import com.dalvator.agencystudent.features.liveclass.data.LiveBillingManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import com.dalvator.agencystudent.features.liveclass.data.defaultAvatar
import com.dalvator.agencystudent.features.liveclass.imagecamera.SCCameraImageProvider
import com.dalvator.agencystudent.features.liveclass.panels.control.LiveClassSideBar
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.SystemUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import kotlin.random.Random
import kotlinx.android.synthetic.main.activity_live_class_rtmp.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 直播流课堂: plays the class's live stream (fetched with getScheduleLiveStream) behind a
 * watermark, with the student list, the side bar and the class discussion over the web messages.
 */
@Route(path = NavigatorProtocol.LIVE_RTMP_CLASS_PAGE)
class LiveClassRTMPActivity : StudentBaseActivity() {

    /**
     * Dismissed in onDestroy when present.
     */
    var mExitDialog: TwoButtonDialog? = null

    /** Set when the student left through the exit dialog. */
    var mQuitTheClass = false

    val liveClassViewModel: LiveClassViewModel by lazy(LiveClassRTMPActivityViewModelLazy(this, null, null))
    private val mMainThreadHandler: Handler by lazy(LiveClassRTMPActivityMainThreadHandler)

    /** The handler the class posts its main-thread work to (read as mainThreadHandler). */
    override fun getMainThreadHandler(): Handler = mMainThreadHandler

    /**
     * Set in initialize only once the course is found. onPause and onDestroy check isInitialized
     * because initialize can return early without setting it.
     */
    private lateinit var mCourseEntity: CourseScheduleDetailEntity
    private lateinit var mSideBar: LiveClassSideBar
    private var mUserListFragment: LiveClassRTMPUserListFragment? = null
    /**
     * The URL last handed to the player, or null before the first play. play uses it to skip
     * re-initializing the same stream, and onResume uses it to decide whether to restart.
     */
    private var mStreamUrl: String? = null
    private var mTimerJob: Job? = null
    /**
     * Ticks counted since initialize; onEverySecond uses it for its modulo checks.
     */
    private var mSeconds = 0

    /** Web messages already shown; the next request starts here. */
    private var mWebMsgOffset = 0L

    /**
     * Keeps the screen on, sets landscape only when it is not already requested, and hides the
     * system bars before the layout is created.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .setOnNavigationBarListener(LiveClassRTMPActivityNavigationBarListener(this))
            .init()
    }

    override fun enableSwipeBack() = false

    override fun layoutId() = R.layout.activity_live_class_rtmp

    override fun initialize() {
        // Without the course nothing below can run, so the activity finishes and the lateinit
        // fields stay unset.
        val course = LiveClassData.instance.get<CourseScheduleDetailEntity>("CourseScheduleDetailEntity")
        if (course == null) {
            toast("课堂资料加载失败，请重新点击进入")
            finish()
            return
        }
        mCourseEntity = course
        val role = course.role()
        LiveClassDataManager.mCourseEntity = course
        LiveClassDataManager.isAllowBystander = intent.getBooleanExtra("allowBystander", false)
        // A negative extra, including the -1 default when the extra is absent, is stored as null.
        LiveClassDataManager.mBystander = intent.getIntExtra("bystander", -1).takeIf { it >= 0 }
        LiveClassDataManager.mPermissionManager = permissionManager.apply { setup() }
        // Random.nextInt(0, 9) excludes 9, so the avatar index is 0 to 8.
        val me = LiveClassUserData.newInstanceOfMe(
            LoginManager.uid, LoginManager.nickName, defaultAvatar[Random.nextInt(0, 9)], role,
            isVideoON = false, fInFrontSeat = false
        )
        LiveClassDataManager.mMyUserData = me
        // Only the student role is asked for the class permissions.
        if (role == Role.STUDENT) {
            permissionManager.startRequestLiveClassPermission(LiveClassRTMPActivityPermissionCheckOne, LiveClassRTMPActivityPermissionCheckTwo)
        }

        // The student sees the own camera in the first row of the list; nothing is sent anywhere.
        LiveClassDataManager.mCameraImageProvider = SCCameraImageProvider().apply {
            setIsSendToRemote(false)
            addCameraImageSubscriber(object : SCCameraImageProvider.CameraImageSubscribeInterface(SCCameraImageProvider.CAMERA_SUBSCRIBER_TYPE_PREVIEW) {
                override fun onNewCameraImageComing(bitmap: Bitmap) {
                    // Frames are posted to the UI thread. Frames that arrive before the list
                    // fragment is created are dropped, since mUserListFragment is still null.
                    runOnUiThread { mUserListFragment?.dispatchUserBitmap(LoginManager.uid, bitmap) }
                }

                // Byte-array frames are ignored here; only bitmaps reach the list.
                override fun onNewCameraImageComing(imageByteArray: ByteArray) {}
            })
            setCameraStateChangeListener(LiveClassRTMPActivityOnCreateAction)
        }

        // The class discussion is open for the whole stream.
        LiveClassDataManager.mCourseStatus.isOpenDiscuss = true
        val maxVolume = (getSystemService(AUDIO_SERVICE) as AudioManager).getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        mSideBar = LiveClassSideBar(this, maxVolume, controlLayout, me, popTransParentBgView, true)
        mSideBar.updateDiscussStatus(true)
        mSideBar.switchToWebCourseMode()

        // 100 dp is converted to px before it is passed to the fragment.
        LiveClassRTMPUserListFragment.newInstance(DisplayUtils.dp2px(this, 100f), role).also {
            mUserListFragment = it
            addFragment(R.id.userListContainer, it)
        }

        // On a playback error the player pauses and a tip shows. After RETRY_DELAY the stream info
        // is fetched again, and play re-initializes the player only if the returned URL has
        // changed.
        rtmpPlayer.setPlayStatusCallback(object : LiveClassRTMPlayer.PlayStatusCallBack {
            override fun onError() {
                Logger.i(getLivingClassLog(LivingLogType.NATIVE, "直播流播放失败 $mStreamUrl"))
                rtmpPlayer.pause()
                showStreamTip("直播加载失败，正在重新连接...")
                mainThreadHandler.postDelayed({ requestStream() }, RETRY_DELAY)
            }
        })

        observe(liveClassViewModel.mRTMPVideoBeanSuccess) { bean -> bean?.let { play(it) } }
        // Each failed fetch schedules another one 5 s later. The loop ends on success, when
        // requestStream sees isFinishing, or when onDestroy removes the pending callbacks.
        observe(liveClassViewModel.mRTMPVideoBeanFailure) {
            showStreamTip("直播信息获取失败，正在重试...")
            mainThreadHandler.postDelayed({ requestStream() }, RETRY_DELAY)
        }
        // Anything but true, including null, counts as a failure.
        observe(liveClassViewModel.mSendWebMsgResult) { sent ->
            if (sent != true) toast("消息发送失败")
        }
        // The offset grows by one per message received, so the next poll in onEverySecond asks
        // only for later messages. substringAfter returns the whole body when the separator is
        // absent. The last field is 1 for the student's own messages.
        observe(liveClassViewModel.mRequestWebMsgSuccess) { messages ->
            messages?.forEach {
                mWebMsgOffset++
                mSideBar.appendPublicChatMsgFromWeb(
                    // a message sent from the chat window carries its packed header before the separator
                    DiscussMsg(webMessageSender(it.user_id.toString()), it.body.substringAfter("&#12&+-X?"), if (it.user_id.toString() == LoginManager.uid) 1 else 0, it.microtime)
                )
            }
        }
        // Of the triple, only the second and third values are used, as coins and bonus coins.
        observe(liveClassViewModel.mBalanceInfoData) { info ->
            info ?: return@observe
            updateBalance(info.second, info.third)
        }

        // Entry is pushed with "1"; onDestroy pushes the exit with "0" unless the student left
        // through the dialog.
        liveClassViewModel.pushUserState(course.getCourseID(), course.getCourseScheduleID(), "1", role.ordinal)
        requestStream()
        // The first tick comes one second after start. The job runs on the main dispatcher until
        // onDestroy cancels it.
        mTimerJob = launch(Dispatchers.Main) {
            while (isActive) {
                delay(1000)
                onEverySecond()
            }
        }
    }

    /**
     * The isFinishing check stops delayed retries from requesting again once the activity is
     * finishing.
     */
    private fun requestStream() {
        if (isFinishing) return
        liveClassViewModel.requestCourseRTMPBean(mCourseEntity.getCourseScheduleID())
    }

    /**
     * A stream that can be played starts (with billing, when it is on); before the class the tip
     * counts down and the stream is asked for again at the start, after it the tip says so.
     */
    private fun play(bean: CourseRTMPBean) {
        if (!bean.isCanPlay()) {
            if (bean.course_schedule_status == "4") {
                showStreamTip("课程已结束")
            } else {
                // Example: 120 reschedules after 120000 ms, while 3 (3000 ms) is raised to the
                // 5000 ms RETRY_DELAY floor.
                val secondsToStart = bean.seconds_to_start.myToInt(0)
                showStreamTip("课程尚未开始，距开课还有${secondsToStart}秒")
                mainThreadHandler.postDelayed({ requestStream() }, maxOf(secondsToStart * 1000L, RETRY_DELAY))
            }
            return
        }
        tvStreamTip.beGone()
        // The same URL only starts the player again, without init.
        if (mStreamUrl != bean.stream) {
            mStreamUrl = bean.stream
            rtmpPlayer.init(bean.stream)
        }
        rtmpPlayer.start()
        // The billing record is created once. Later plays after retries keep the existing record,
        // and nothing is created when charging is off.
        if (RemoteConfig.isChargeOn() && LiveBillingManager.currentConsumerRecord == null) {
            LiveBillingManager.setupBillingInfo(
                LiveConsumerRecord(
                    mCourseEntity.getCourseScheduleID(), LoginManager.uid, SystemUtils.getDeviceId(this),
                    System.currentTimeMillis(), 0
                )
            )
            mCourseEntity.course_schedule_detail.run {
                // The balance fields are strings; an unparsable value counts as 0.0.
                updateBalance(coin_available.toDoubleOrNull() ?: 0.0, bonus_coin_available.toDoubleOrNull() ?: 0.0)
            }
        }
    }

    /**
     * While the tip is visible, onResume does not restart the player.
     */
    private fun showStreamTip(tip: String) {
        tvStreamTip.text = tip
        tvStreamTip.beVisible()
    }

    /**
     * With WEB_MSG_INTERVAL_SECOND 3, polls go out at seconds 3, 6, 9 and so on.
     */
    private fun onEverySecond() {
        mSeconds++
        if (mSeconds % WEB_MSG_INTERVAL_SECOND == 0) {
            liveClassViewModel.requestWebCoursePublicMsg(mCourseEntity.getCourseScheduleID(), mWebMsgOffset)
        }
        // Time is billed only while the stream plays.
        if (LiveBillingManager.currentConsumerRecord != null && rtmpPlayer.isPlaying()) {
            // One second is added to the billing record per playing tick. The interval push below
            // counts mSeconds, the total seconds since start, so it fires only on a multiple that
            // happens to fall on a playing tick.
            LiveBillingManager.updateEndTime(1)
            if (mSeconds % LiveClassConfig.PUSH_LIVE_INTERVAL_TIME == 0) {
                pushLiveInterval(LiveClassState.LIVE_CLASS_STATE_IN, false)
            }
        }
    }

    /**
     * Branches are checked in order: teacher, then the student, then the participant list, then a
     * fallback name built from the id. If the teacher id equals the student's uid, the teacher's
     * name wins.
     */
    private fun webMessageSender(userId: String): String = when (userId) {
        mCourseEntity.getTeacherID() -> mCourseEntity.getTeacherNickName()
        LoginManager.uid -> LoginManager.nickName
        else -> mCourseEntity.getCourseParticipants().firstOrNull { it.user_brief_info?.user_id == userId }
            ?.user_brief_info?.user_nick_name ?: "学生$userId"
    }

    /**
     * Both helpers pass this activity's course to the shared live-class functions.
     */
    private fun updateBalance(coins: Double, bonusCoins: Double) = updateClassBalance(mCourseEntity, coins, bonusCoins)

    private fun pushLiveInterval(liveState: Int, onLeave: Boolean) =
        pushClassInterval(mCourseEntity, liveClassViewModel, liveState, onLeave)

    /** The time in class so far goes to the server before the student leaves. */
    fun exitLiveClassPushLiveInterval() {
        pushLiveInterval(LiveClassState.LIVE_CLASS_STATE_LEAVE, true)
    }

    /**
     * Produces "action [schedule:ID] [uid:UID] message"; the schedule part is empty when the
     * manager holds no course.
     */
    fun getLivingClassLog(type: LivingLogType, log: String): String {
        return "${type.action} [schedule:${LiveClassDataManager.mCourseEntity?.getCourseScheduleID() ?: ""}] [uid:${LoginManager.uid}] $log"
    }

    fun hideNavigationBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    /** A discussion message typed in the side bar's chat window. */
    fun onNeedSendMsg(msg: String) {
        // The result arrives at the mSendWebMsgResult observer, which toasts on failure.
        liveClassViewModel.sendWebMsg(mCourseEntity.getCourseScheduleID(), msg)
    }

    /** The own camera picture in the student list on or off. */
    fun changeVideo(isVideoOn: Boolean) {
        // muteCamera takes the inverse flag: turning video on unmutes.
        LiveClassDataManager.mCameraImageProvider?.muteCamera(!isVideoOn)
        mUserListFragment?.changeUserVideo(isVideoOn)
    }

    /**
     * The back button also comes here, so leaving always goes through the confirm dialog.
     */
    fun doExitRoom() {
        showExitConfirmDialogBody(getString(R.string.live_class_exit_tip), true, false)
    }

    override fun onResume() {
        super.onResume()
        // The player restarts only once a stream has been loaded and no tip is shown. It stays
        // paused while waiting for the class to start, after the class has ended, or during a
        // retry.
        if (mStreamUrl != null && tvStreamTip.visibility != View.VISIBLE) {
            rtmpPlayer.start()
        }
    }

    override fun onPause() {
        // Skipped when initialize finished early.
        if (::mCourseEntity.isInitialized) {
            rtmpPlayer.pause()
        }
        super.onPause()
    }

    override fun onBackPressed() {
        doExitRoom()
    }

    override fun onDestroy() {
        // The ticker is cancelled first so no tick runs against released state.
        mTimerJob?.cancel()
        if (::mCourseEntity.isInitialized) {
            // Leaving some other way than the exit dialog still tells the server the student left.
            if (!mQuitTheClass) {
                liveClassViewModel.pushExitState(
                    mCourseEntity.getCourseID(), mCourseEntity.getCourseScheduleID(), "0", mCourseEntity.role().ordinal
                )
            }
            // Pending stream retries are dropped, so no request is made after destruction.
            mainThreadHandler.removeCallbacksAndMessages(null)
            mExitDialog?.dismiss()
            mSideBar.onDestroy()
            rtmpPlayer.releaseAll()
            LiveClassDataManager.mCameraImageProvider?.muteCamera(true)
            LiveBillingManager.onDestroy()
            LiveClassDataManager.releaseAll()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Wait in ms before any stream retry, and the floor for the wait before class start.
         */
        private const val RETRY_DELAY = 5000L
        /**
         * Seconds between web message polls.
         */
        private const val WEB_MSG_INTERVAL_SECOND = 3
    }
}
