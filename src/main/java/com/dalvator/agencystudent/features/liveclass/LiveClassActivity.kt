package com.dalvator.agencystudent.features.liveclass

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Handler
import android.util.Size
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.view.doOnLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.UploadHomeworkEntity
import com.dalvator.agencystudent.bean.liveclass.ActionAppBackground
import com.dalvator.agencystudent.bean.liveclass.ActionAppForeground
import com.dalvator.agencystudent.bean.liveclass.LiveConsumerRecord
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.di.viewmodel.LiveClassViewModel
import com.dalvator.agencystudent.core.di.viewmodel.MainViewModel
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import com.dalvator.agencystudent.features.liveclass.config.DownloadStateType.TYPE_DOWNLOADING
import com.dalvator.agencystudent.features.liveclass.config.DownloadStateType.TYPE_DOWNLOAD_FINISHED
import com.dalvator.agencystudent.features.liveclass.config.DownloadStateType.TYPE_DOWNLOAD_URL_INVALID
import com.dalvator.agencystudent.features.liveclass.config.DownloadStateType.TYPE_NEED_DOWNLOAD
import com.dalvator.agencystudent.features.liveclass.config.LiveClassConfig
import com.dalvator.agencystudent.features.liveclass.config.LiveClassState
import com.dalvator.agencystudent.features.liveclass.config.LiveClassTakePhotoType
import com.dalvator.agencystudent.features.liveclass.data.AudioAdjustManager
import com.dalvator.agencystudent.features.liveclass.data.BinaryResourceManager
import com.dalvator.agencystudent.features.liveclass.data.LiveBillingManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import com.dalvator.agencystudent.features.liveclass.data.LiveClassEventManager
import com.dalvator.agencystudent.features.liveclass.data.defaultAvatar
import com.dalvator.agencystudent.features.liveclass.data.shouldBeRemindedUserToRecharge
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateCameraVideo
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.extensions.MaterialDownloadHelper
import com.dalvator.agencystudent.features.liveclass.imagecamera.SCCameraImageProvider
import com.dalvator.agencystudent.features.liveclass.interfaces.LiveClassEventHandler
import com.dalvator.agencystudent.features.liveclass.manager.CRtcEngineCommUnit
import com.dalvator.agencystudent.features.liveclass.manager.LiveClassRawDataSender
import com.dalvator.agencystudent.features.liveclass.manager.MainThreadHandlerFactory
import com.dalvator.agencystudent.features.liveclass.manager.SignalActionEngine
import com.dalvator.agencystudent.features.liveclass.panels.LiveClassPanelManager
import com.dalvator.agencystudent.features.liveclass.panels.homework.LiveClassHomeworkDataManger
import com.dalvator.agencystudent.features.liveclass.panels.network.LiveClassUserNetworkQualityWindow
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.myToDouble
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.SystemUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.tencent.bugly.crashreport.CrashReport
import com.yanzhenjie.album.Album
import io.agora.rtc.IRtcEngineEventHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import kotlinx.android.synthetic.main.activity_live_class.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 直播课堂: joins the class's RTC channel and RTM signalling with the ids of the cached course
 * detail, replays the teacher's board, and hosts the user list, the side bar and the panels.
 * Course, user and seat data live in LiveClassDataManager for the time the page is open.
 *
 * It is also the LiveClassEventHandler the panels' stubs are inflated with; the events themselves
 * go to mLiveClassEventHandler.
 */
@Route(path = NavigatorProtocol.LIVE_CLASS_PAGE)
class LiveClassActivity : StudentBaseActivity(), LiveClassEventHandler {

    /**
     * These are built with this before onCreate, when the views and the lateinit fields don't
     * exist yet.
     */
    val mLiveClassEventHandler = LiveClassReceiveActionHandlerT(this)
    val mLiveClassCommunicationHandler = LiveClassCommunicationHandler(this)
    val mLiveClassDrawingViewHandler = LiveClassDrawingViewHandler(this)

    lateinit var mPanelManager: LiveClassPanelManager
    lateinit var mActionEngine: SignalActionEngine
    val liveClassViewModel by viewModel<LiveClassViewModel>()
    private val mainViewModel by viewModel<MainViewModel>()

    val mLiveClassNetworkQualityWindow by lazy { LiveClassUserNetworkQualityWindow(this) }
    var mLiveClassUserListFragment: LiveClassUserListFragment? = null

    /**
     * Shown when RTC or RTM is cut off. "继续等待" keeps it away until a connection succeeds again.
     */
    val mRtcRtmNetworkErrorDialog: MaterialDialog by lazy {
        MaterialDialog(this)
            .cancelable(false)
            .positiveButton(text = "继续等待") { mCanShowRtcRtmNetworkErrorDialog = false }
            .negativeButton(text = "退出") { ExitConfirmDialogCallback(this).invoke() }
    }

    /** Armed by a successful RTC join or RTM channel join. */
    var mCanShowRtcRtmNetworkErrorDialog = false
    var mExitDialog: TwoButtonDialog? = null

    /** True once the first courseware page is downloaded; board actions wait for it. */
    var mDownloadCourseState = false

    /** Download state (DownloadStateType) by page key ({materialId}_{pageIndex}) and by file url. */
    val mDownloadInfoMap = ConcurrentHashMap<String, Int>()
    var mDownloadNextPageJob: Job? = null
    val mMaterialList = CopyOnWriteArrayList<MaterialsEntity>()

    var mInZoomViewMode = false
    val mZoomViewInfoTip = StringBuilder()
    val mZoomViewDrawTip = StringBuilder()

    var mLastBlackboardSequenceNumber = -1

    /** What the loading cover says while RTM logs in, joins and syncs. */
    var mSignalStateMsg = "正在进入课堂..."

    /** True while RTM is in the channel; the signal heartbeat check runs only then. */
    var mSignalTimer = false
    var mRtmJoinChannelState = false
    var mRtcJoinChannelState = false
    var mRtcDisconnectedByUser = false
    var mRtcRoomUserCount = 0

    /**
     * What still keeps the loading cover up: bit 0 the RTC join, bit 1 the RTM channel, bit 2 the
     * first courseware page.
     */
    var mProgressState = 7

    /** LiveClassTakePhotoType of the last photo taken. */
    var mTakePhotoType = 0
    var mUploadHomeworkEntity: UploadHomeworkEntity? = null

    var mIsHandlingTeacherLeave = false
    var mInPause = false
    var lastPlayAudioStatus = false
    var mTeacherLastVideoStats: IRtcEngineEventHandler.RemoteVideoStats? = null
    var mTeacherLastAudioStats: IRtcEngineEventHandler.RemoteAudioStats? = null

    val mAudioManager: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    /** For a parent bystander, the students tied to the parent's account; only they are shown. */
    val mAssociationStudentList = CopyOnWriteArrayList<String>()

    /** Seconds since the class page opened, counted by the per-second tick. */
    var mTimeAcc = 0
    var mLastTeacherOfflineSecond = 0
    var timeOfLastReceiveVideoCardStatus = 0
    var mReceivedVideoCardHeartbeatTimes = 0L

    private val mMainThreadHandler: Handler by lazy(MainThreadHandlerFactory)

    /** The handler the class posts its main-thread work to (read as mainThreadHandler). */
    override fun getMainThreadHandler(): Handler = mMainThreadHandler

    val drawingViewWidth: Int
        get() = drawingView.width
    val drawingViewHeight: Int
        get() = drawingView.height

    private lateinit var mCourseEntity: CourseScheduleDetailEntity
    private var mBoardReady = false
    private var mTakingPhoto = false
    private var mTimerJob: Job? = null

    private val mBatteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            // A missing scale defaults to 100, so the level is then read as a percentage.
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // Example: level 45 with scale 50 gives 45 * 100 / 50 = 90. A scale of 0 or less
            // passes the level through unchanged.
            statusbar.updateBatteryLevel(
                if (scale > 0) level * 100 / scale else level,
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            )
        }
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        hideNavigationBar()
    }

    override fun enableSwipeBack() = false

    override fun layoutId() = R.layout.activity_live_class

    override fun initialize() {
        val course = LiveClassData.instance.get<CourseScheduleDetailEntity>("CourseScheduleDetailEntity")
        // On this path mCourseEntity stays uninitialised, and onDestroy checks for that to skip
        // all release work.
        if (course == null) {
            toast("课堂资料加载失败，请重新点击进入")
            finish()
            return
        }
        mCourseEntity = course
        setupClassData(course)
        LiveClassHomeworkDataManger.loadHomeworkList(course.getCourseID())

        LiveClassBehaviorManager.init(this)
        LiveClassEventManager.setupScheduleId(course.getCourseScheduleID())
        AudioAdjustManager.init(mAudioManager)

        statusbar.initData(course.course_schedule_detail)
        mPanelManager = LiveClassPanelManager(
            this,
            LiveClassDataManager.getMyUserData(),
            mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
            panelContainer,
            canvasAreaPanelContainer,
            controlLayout,
            statusbar,
            questionRelativeLayout,
            homeworkRelativeLayout
        )
        mPanelManager.updateByCourseStatus()

        // The engine is there before the user list is built, which binds the teacher's picture to it.
        createRtcEngine(course)
        // The board and the user list share this width; for example, 100 dp is 300 px on a 3x
        // screen.
        val leftWidth = DisplayUtils.dp2px(this, 100f)
        SCDrawingDefines.singleUserListLayoutWidth = leftWidth
        LiveClassUserListFragment.newInstance(leftWidth, course.role()).also {
            mLiveClassUserListFragment = it
            addFragment(R.id.userListContainer, it)
        }

        btnZoomPrev.setNoDoubleClickCallback { mZoomDrawingView.mDrawManager.zoomViewingTurnPage(true) }
        btnZoomNext.setNoDoubleClickCallback { mZoomDrawingView.mDrawManager.zoomViewingTurnPage(false) }
        btnZoomClose.setNoDoubleClickCallback { switchZoomViewing() }

        observeViewModels()
        registerReceiver(mBatteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Only students publish audio and video, so only they are asked for camera and microphone.
        if (course.role() == Role.STUDENT) {
            showNecessaryPermissionsWithPermissionCheck()
        }
        // mMyUserData was set by setupClassData above, so it is not null here.
        if (LiveClassDataManager.mMyUserData!!.role == Role.BYSTANDER_PARENTS) {
            mainViewModel.getAssociationStudents()
        }
        // "1" marks entering the class; the exit dialog sends "0".
        liveClassViewModel.pushUserState(course.getCourseID(), course.getCourseScheduleID(), "1", course.role().ordinal)
        // mProgressState is still 7 at this point, so the cover shows.
        showLoginLoadingTip()

        // The board and the connections wait for the board's size: every action drawn and every
        // on-stage view is scaled to it.
        drawingView.doOnLayout {
            initBoards()
            joinClass(course)
            // Ticks on the main thread until onDestroy cancels it. The delay comes first, so the
            // first tick is one second after layout.
            mTimerJob = launch(Dispatchers.Main) {
                while (isActive) {
                    delay(1000)
                    onEverySecond()
                }
            }
        }
    }

    /**
     * The course, the own user, the teacher and the participants go into LiveClassDataManager;
     * students start in the rear seats, everybody else among the bystanders.
     */
    private fun setupClassData(course: CourseScheduleDetailEntity) {
        course.checkMaterials()
        course.checkParticipants()
        val role = course.role()
        LiveClassDataManager.mCourseEntity = course
        LiveClassDataManager.isAllowBystander = intent.getBooleanExtra("allowBystander", false)
        // A missing or negative extra leaves mBystander null.
        LiveClassDataManager.mBystander = intent.getIntExtra("bystander", -1).takeIf { it >= 0 }
        LiveClassDataManager.mPermissionManager = permissionManager.apply { setup() }

        // nextInt(0, 9) picks an index from 0 to 8, so defaultAvatar must hold at least nine
        // entries.
        val me = LiveClassUserData.newInstanceOfMe(
            LoginManager.uid, LoginManager.nickName, defaultAvatar[Random.nextInt(0, 9)], role, fInFrontSeat = false
        )
        LiveClassDataManager.mMyUserData = me
        LiveClassDataManager.mTeacherData = LiveClassUserData.newInstance(
            course.getTeacherID(), course.getTeacherNickName(), defaultAvatar[Random.nextInt(0, 9)]
        ).apply { isTeacher = true }

        course.getCourseParticipants().forEach { participant ->
            val info = participant.user_brief_info ?: return@forEach
            // The own user and the teacher are kept in their own fields, so they are not seated
            // from this list.
            if (info.user_id == me.userID || info.user_id == course.getTeacherID()) return@forEach
            val user = LiveClassUserData.newInstance(
                info.user_id, info.user_nick_name, defaultAvatar[Random.nextInt(0, 9)], false
            )
            user.role = participant.role()
            if (user.role == Role.STUDENT) {
                LiveClassDataManager.mRearSeatUserDataMap[user.userID] = user
            } else {
                LiveClassDataManager.mByStanderUserDataMap[user.userID] = user
            }
        }
        // The own user is seated by role after the loop, into the same map a participant of that
        // role would go to.
        if (role == Role.STUDENT) {
            LiveClassDataManager.mRearSeatUserDataMap[me.userID] = me
        } else {
            LiveClassDataManager.mByStanderUserDataMap[me.userID] = me
        }
        mMaterialList.addAll(course.course_schedule_detail.materials ?: listOf())
    }

    private fun observeViewModels() {
        observe(liveClassViewModel.firstResourceDownloaded) {
            mDownloadCourseState = true
            // Clears bit 2 only. For example, 7 and 3 = 3 leaves RTC and RTM pending.
            mProgressState = mProgressState and 3
            if (mMaterialList.isNotEmpty()) drawingView.updateResourceDownloadState()
            showLoginLoadingTip()
        }
        observe(liveClassViewModel.dynamicsAddMaterial) { material ->
            material ?: return@observe
            // The page key is {materialId}_{selectedIndex}, for example "42_3".
            val pageKey = "${material.getMaterialID()}_${material.selectedIndex}"
            // An index that is not a number becomes -1, which gives no page. The material is still
            // added below, marked with an invalid URL.
            val page = material.imageFiles().getOrNull(material.selectedIndex.toIntOrNull() ?: -1)
            if (page == null) {
                mDownloadInfoMap[pageKey] = TYPE_DOWNLOAD_URL_INVALID
                addMaterial(material)
            } else {
                checkDownloadTaskAndDownload(MaterialDownloadHelper.createTask(page.file_url), page.file_md5, pageKey, material)
            }
        }
        observe(liveClassViewModel.mUploadHomeworkLiveData) { entity ->
            entity ?: return@observe
            mUploadHomeworkEntity = entity
            // The teacher learns where the photo is; the send's success marks the upload done.
            doSendSignalInstantMessage(
                "[0,151,${LoginManager.uid},${entity.file_url},${entity.homeworkID}]", 3,
                "upload_homework", "homework_id_${entity.homeworkID}"
            )
        }
        observe(liveClassViewModel.mUploadHomeworkFailure) {
            // mTakePhotoType of the last photo decides whether the question panel or the homework
            // panel shows the failure.
            if (mTakePhotoType == LiveClassTakePhotoType.TYPE_QUESTION) {
                mPanelManager.uploadQuestionFailure()
            } else {
                mPanelManager.uploadHomeworkFailure()
            }
            toast("图片上传失败，请重新拍照")
        }
        observe(liveClassViewModel.mBalanceInfoData) { info ->
            info ?: return@observe
            updateBalance(info.second, info.third)
        }
        observe(liveClassViewModel.mRequestBalanceFailure) { failure ->
            Logger.i(getLivingClassLog(LivingLogType.REQUEST, "pushLiveStatistics 失败 ${failure?.first} ${failure?.second}"))
        }
        observe(mainViewModel.hasAssociationUser) { users ->
            mAssociationStudentList.clear()
            users?.forEach { mAssociationStudentList.add(it.userId) }
            mLiveClassUserListFragment?.updateRearSeatStudent()
        }
    }

    /**
     * Both boards get the size the main board has on screen; the zoom board covers the same area
     * (it is laid out after the main one) and is shown only while zooming.
     */
    private fun initBoards() {
        val size = Size(drawingView.width, drawingView.height)
        // The drawing defines get the size before either board's init runs.
        SCDrawingDefines.visibleDrawingWidth = size.width
        SCDrawingDefines.visibleDrawingHeight = size.height
        drawingView.init(mLiveClassDrawingViewHandler, size)
        mZoomDrawingView.init(mLiveClassDrawingViewHandler, size)
        // This is set only after both boards are initialised. checkUserStateUpdate,
        // changeOnStageUser and onDestroy touch mDrawManager only when it is true.
        mBoardReady = true
        drawingView.mDrawManager.setEnableTouchDrawing(false)
        if (mMaterialList.isNotEmpty()) {
            // Passed as a copy, so materials added to mMaterialList later don't change what the
            // board was given.
            drawingView.mDrawManager.initMaterial(ArrayList(mMaterialList))
        }
        liveClassViewModel.downloadFirstMaterialResource(ArrayList(mMaterialList))
    }

    /** Only students publish; everybody else joins as audience. */
    private fun createRtcEngine(course: CourseScheduleDetailEntity) {
        // If setup fails, mRtcCommunicator is not set here, and the later RTC calls made through
        // ?. do nothing.
        try {
            val rtc = CRtcEngineCommUnit()
            // A teacher id that is not a number throws here and ends up in the catch below.
            rtc.initRtc(
                this, course.getAgoraAppID(), course.role() != Role.STUDENT, course.getTeacherID().toInt(),
                course.getCourseID(), course.isLowPriceCourse(), mLiveClassEventHandler
            )
            rtc.setEnableSpeakerphone(true)
            LiveClassDataManager.mRtcCommunicator = rtc
        } catch (e: Exception) {
            Logger.e(getLivingClassLog(LivingLogType.AGORA, "RTC 初始化失败 ${e.message}"))
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * RTC joins the class channel (the schedule id) under the own uid with the detail's token;
     * RTM logs in with the detail's app id and token and talks to the teacher.
     */
    private fun joinClass(course: CourseScheduleDetailEntity) {
        // Assigned only after layout. Until then, doSendSignalInstantMessage and onResume find it
        // uninitialised and send nothing.
        mActionEngine = SignalActionEngine(
            this, course.getTeacherID(), LoginManager.uid, course.getCourseScheduleID(),
            course.getAgoraAppID(), course.getAgoraRtmToken()
        )
        if (LiveClassDataManager.isImageUserHeadCourse()) {
            setupHeadImage()
        }
        mActionEngine.initSignal(course.role(), LiveClassDataManager.mRtcCommunicator, mLiveClassCommunicationHandler, mLiveClassEventHandler)
        // The channel is the schedule id. The login uid is used as an Int and must be numeric.
        LiveClassDataManager.mRtcCommunicator?.joinChannel(course.getAgoraToken(), course.getCourseScheduleID(), "", LoginManager.uid.toInt())
    }

    /**
     * Head-image courses send camera snapshots over RTM instead of video, and show the others'
     * snapshots in their tiles.
     */
    private fun setupHeadImage() {
        val sender = LiveClassRawDataSender(mActionEngine)
        LiveClassDataManager.mCameraImageProvider = SCCameraImageProvider().apply {
            setRemoteSender(mActionEngine)
            setIsSendToRemote(!LiveClassDataManager.isOnlyTeacherRtmHead())
            addCameraImageSubscriber(object : SCCameraImageProvider.CameraImageSubscribeInterface(SCCameraImageProvider.CAMERA_SUBSCRIBER_TYPE_REALLY_SHOW) {
                override fun onNewCameraImageComing(bitmap: Bitmap) {
                    // The tile is a view, so the image is posted to the UI thread.
                    runOnUiThread { mLiveClassUserListFragment?.dispatchUserBitmap(LoginManager.uid, bitmap) }
                }

                override fun onNewCameraImageComing(imageByteArray: ByteArray) {
                    sender.sendSelfHeadImageData(imageByteArray)
                }
            })
            setCameraStateChangeListener { camera, phone ->
                doSendSignalInstantMessage(ActionStateCameraVideo(LoginManager.uid, camera, phone).toString(), 3, "cameraStateChange")
            }
        }
        BinaryResourceManager.init { fromId, _, data ->
            runOnUiThread { mLiveClassUserListFragment?.dispatchRawData(fromId, data) }
        }
    }

    private fun onEverySecond() {
        // Counts from the moment the page opened, not from when billing started.
        mTimeAcc++
        statusbar.updateStatusBarTime()
        if (mSignalTimer) {
            mActionEngine.heartBeatCheck()
        }
        if (LiveBillingManager.currentConsumerRecord != null) {
            // The running record's end time moves on by one each tick while a record exists.
            LiveBillingManager.updateEndTime(1)
            // The check counts from the page opening, so the first push can come less than
            // PUSH_LIVE_INTERVAL_TIME seconds after billing started.
            if (mTimeAcc % LiveClassConfig.PUSH_LIVE_INTERVAL_TIME == 0) {
                pushLiveInterval(LiveClassState.LIVE_CLASS_STATE_IN, false)
            }
        }
    }

    fun getLivingClassLog(type: LivingLogType, log: String): String {
        // With no course cached, the schedule field is empty.
        val scheduleId = LiveClassDataManager.mCourseEntity?.getCourseScheduleID() ?: ""
        return "${type.action} [schedule:$scheduleId] [uid:${LoginManager.uid}] $log"
    }

    /**
     * Sends a signalling message: discussion messages (type 5) to the whole class, everything else
     * to the teacher.
     */
    fun doSendSignalInstantMessage(msg: String, type: Int, origin: String) {
        doSendSignalInstantMessage(msg, type, origin, "")
    }

    private fun doSendSignalInstantMessage(msg: String, type: Int, origin: String, messageID: String) {
        // Before layout there is no engine yet, so the message is only logged and then dropped.
        if (!::mActionEngine.isInitialized) {
            Logger.d("doSendSignalInstantMessage before signalling started: $origin")
            return
        }
        // Type 5 goes to GENERAL_AUDIENCE; every other type goes to the teacher.
        val target = if (type == 5) LiveClassConst.COMMIT.GENERAL_AUDIENCE.toString() else mCourseEntity.getTeacherID()
        Logger.v("[$origin] send $type to $target: $msg")
        mActionEngine.sendPTPMsg(target, msg, type, messageID)
    }

    /** The board area as the student sees it goes to the pictures folder. */
    fun doScreenShot() {
        val board = canvasAreaPanelContainer
        // Bitmap.createBitmap throws for a width or height of 0, which is what the board has
        // before layout.
        if (board.width <= 0 || board.height <= 0) return
        val bitmap = Bitmap.createBitmap(board.width, board.height, Bitmap.Config.ARGB_8888)
        board.draw(Canvas(bitmap))
        // The board is drawn on the main thread, and only the JPEG encoding (quality 90) runs on
        // IO.
        launch(Dispatchers.IO) {
            val saved = try {
                FileUtils.getScreenShotFile().also { file ->
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                }
            } catch (e: Exception) {
                Logger.e("screenshot failed ${e.message}")
                null
            }
            withContext(Dispatchers.Main) {
                // The result goes back to the main thread for the toast.
                toast(if (saved != null) "截图已保存到相册" else "截图保存失败")
            }
        }
    }

    /**
     * Opens or closes the zoom board. While it is open the main board reports the teacher's page
     * turns and drawing to it.
     */
    fun switchZoomViewing() {
        if (mInZoomViewMode) {
            mInZoomViewMode = false
            drawingView.mDrawManager.setNeedReportDrawStatus(false)
            mZoomDrawingView.mDrawManager.setEnableZoomTouchMode(false)
            zoomContainer.beInvisible()
            return
        }
        mInZoomViewMode = true
        mZoomViewInfoTip.clear()
        mZoomViewDrawTip.clear()
        tvZoomTips.text = ""
        // The zoom board starts from the main board's current state at 1.5x.
        mZoomDrawingView.mDrawManager.enterZoomViewingState(drawingView.mDrawManager, ZOOM_INIT_SCALE)
        mZoomDrawingView.mDrawManager.setEnableZoomTouchMode(true)
        drawingView.mDrawManager.setNeedReportDrawStatus(true)
        zoomContainer.beVisible()
        // Shows "current/bound页", for example "3/5页".
        tvZoomPage.text = String.format(
            "%s/%s页", mZoomDrawingView.mDrawManager.getCurrentPageNum(), mZoomDrawingView.mDrawManager.mInitPageBoundInZoomView
        )
        checkZoomViewButtonState()
    }

    /** Pages can be turned back to the first and forward to the one the teacher shows. */
    fun checkZoomViewButtonState() {
        val current = mZoomDrawingView.mDrawManager.getCurrentPageNum()
        // Page numbers start at 1. On page 1 Prev is disabled, and at mInitPageBoundInZoomView
        // Next is disabled.
        btnZoomPrev.isEnabled = current > 1
        btnZoomNext.isEnabled = current < mZoomDrawingView.mDrawManager.mInitPageBoundInZoomView
    }

    /** Scrolls the board the student writes on and tells the others. */
    fun scrollByOffset(offset: Int) {
        // A null result means there was nothing to scroll and nothing is sent.
        val (move, save) = drawingView.mDrawManager.scrollByOffset(offset) ?: return
        // The move goes out first and the save after it, both as type 0 to the teacher.
        doSendSignalInstantMessage(move.toString(), 0, "scrollByOffset")
        doSendSignalInstantMessage(save.toString(), 0, "scrollByOffset")
    }

    fun doExitRoom() {
        showExitConfirmDialog(getString(R.string.live_class_exit_tip))
    }

    fun showExitConfirmDialog(content: String, disableExit: Boolean = false, teacherKickOut: Boolean = false) {
        showExitConfirmContent(content, disableExit, teacherKickOut)
    }

    fun hideNavigationBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    /** Homework (1) or question (2) photo: taken with the camera, shown at once, then uploaded. */
    fun doTakePhoto(type: Int) {
        // Kept for the upload failure observer, which uses it to pick the panel that shows the
        // failure.
        mTakePhotoType = type
        // The camera puts the class page in the background, so onPause reports this flag to the
        // teacher.
        mTakingPhoto = true
        Album.camera(this)
            .image()
            .filePath(FileUtils.getPhotoFile(System.currentTimeMillis()).absolutePath)
            .onResult { path -> uploadPhoto(path) }
            .onCancel { mTakingPhoto = false }
            .start()
    }

    private fun uploadPhoto(path: String) {
        // Cleared on a result as well as on cancel.
        mTakingPhoto = false
        val homeworkID = LiveClassDataManager.mCourseStatus.homeworkID
        if (mTakePhotoType == LiveClassTakePhotoType.TYPE_QUESTION) {
            // The photo shows in the panel before the upload finishes. A failure comes back
            // through mUploadHomeworkFailure.
            mPanelManager.addQuestion(homeworkID, path)
        } else {
            mPanelManager.addHomework(homeworkID, path)
        }
        // The upload carries the board's current material id and page number.
        liveClassViewModel.uploadHomeWorkImage(
            mCourseEntity.getCourseID(), mCourseEntity.getCourseScheduleID(),
            drawingView.mDrawManager.mMaterialID.toString(), drawingView.mDrawManager.mPageNum.toString(),
            path, homeworkID
        )
    }

    /**
     * Downloads a courseware page or board resource unless its file is there with the right md5.
     * A material met for the first time is added to the board; the board redraws once the file is in.
     */
    fun checkDownloadTaskAndDownload(task: DownloadTask, md5: String?, pageKey: String = "", material: MaterialsEntity? = null) {
        if (material != null) {
            // The material is added even when its file is already there.
            addMaterial(material)
        }
        val url = task.url
        val tag = task.tag as? String
        val target = FileUtils.getResourceFileFromUrl(url)
        // An existing file with a null or empty md5 counts as downloaded.
        if (target.exists() && (md5.isNullOrEmpty() || FileUtils.checkMd5(target, md5))) {
            onResourceDownloaded(url, pageKey, tag)
            return
        }
        // Only one download runs per url.
        if (mDownloadInfoMap[url] == TYPE_DOWNLOADING) return
        mDownloadInfoMap[url] = TYPE_DOWNLOADING
        // The state is recorded under both the url and the page key.
        if (pageKey.isNotEmpty()) mDownloadInfoMap[pageKey] = TYPE_DOWNLOADING
        task.enqueue(object : DownloadListener2() {
            override fun taskStart(task: DownloadTask) {}

            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                val file = task.file
                // The finished file must either be the target or be renamed onto it. If the rename
                // fails, the download counts as failed.
                if (cause == EndCause.COMPLETED && file != null && (file == target || file.renameTo(target))) {
                    onResourceDownloaded(url, pageKey, tag)
                } else {
                    Logger.e("download $url ended with $cause ${realCause?.message}")
                    // Set back to NEED_DOWNLOAD so that the next check starts the download again.
                    mDownloadInfoMap[url] = TYPE_NEED_DOWNLOAD
                    if (pageKey.isNotEmpty()) mDownloadInfoMap[pageKey] = TYPE_NEED_DOWNLOAD
                }
            }
        })
    }

    private fun addMaterial(material: MaterialsEntity) {
        // Materials are unique by id, so a material already in the list is not added again.
        if (mMaterialList.any { it.getMaterialID() == material.getMaterialID() }) return
        mMaterialList.add(material)
        // Posted to the UI thread, since the download callback or an observer can reach this.
        runOnUiThread { drawingView.mDrawManager.addNewMaterialInfo(material) }
    }

    private fun onResourceDownloaded(url: String, pageKey: String, tag: String?) {
        mDownloadInfoMap[url] = TYPE_DOWNLOAD_FINISHED
        if (pageKey.isNotEmpty()) mDownloadInfoMap[pageKey] = TYPE_DOWNLOAD_FINISHED
        runOnUiThread {
            drawingView.updateResourceDownloadState(url, tag)
            // The zoom board is updated only while it is open.
            if (mInZoomViewMode) mZoomDrawingView.updateResourceDownloadState(url, tag)
        }
    }

    /** Shows the loading cover with mSignalStateMsg while anything is still pending or data syncs. */
    fun showLoginLoadingTip(syncing: Boolean = false) {
        // When syncing is true, the cover stays up even with nothing pending.
        if (mProgressState == 0 && !syncing) {
            loadingContainer.beGone()
            return
        }
        tvLoadingTip.text = mSignalStateMsg
        loadingContainer.beVisible()
    }

    /** RTM is in its channel; the cover goes unless RTC or the courseware is still pending. */
    fun hideLoadingTip() {
        // Clears bit 1 only. For example, 3 and 5 = 1 keeps the cover for RTC, and 2 and 5 = 0
        // takes it down.
        mProgressState = mProgressState and 5
        showLoginLoadingTip()
    }

    /**
     * Time-based billing: the time in class is counted from here and the balance the class can
     * still take is worked out from the coins of the course detail.
     */
    fun setupBillingInfo() {
        // One record per page. A second call leaves the running record alone.
        if (LiveBillingManager.currentConsumerRecord != null) return
        LiveBillingManager.setupBillingInfo(
            LiveConsumerRecord(
                mCourseEntity.getCourseScheduleID(), LoginManager.uid, SystemUtils.getDeviceId(this),
                System.currentTimeMillis(), 0
            )
        )
        mCourseEntity.course_schedule_detail.run {
            // Coin values that can't be parsed count as 0.0.
            updateBalance(coin_available.myToDouble(0.0), bonus_coin_available.myToDouble(0.0))
        }
        // The recharge reminder is shown only to students paying for themselves.
        if (mCourseEntity.role() == Role.STUDENT && !mCourseEntity.teacherPaysForYou()
            && mCourseEntity.shouldBeRemindedUserToRecharge()
        ) {
            TwoButtonDialog(
                this, "", "账户余额不足，为避免影响上课，请及时充值",
                rightText = "去充值", cancelCallback = ShowRechargeDialogCallback,
                confirmCallback = { LiveClassBehaviorManager.gotoCharge() }
            )
        }
    }

    private fun updateBalance(coins: Double, bonusCoins: Double) = updateClassBalance(mCourseEntity, coins, bonusCoins)

    private fun pushLiveInterval(liveState: Int, onLeave: Boolean) =
        pushClassInterval(mCourseEntity, liveClassViewModel, liveState, onLeave)

    /**
     * Applies a user's changed states (keys of LiveClassUserData.isUserStateChanged, summed): the
     * own audio, video and writing go to RTC, the camera and the board; every change refreshes the
     * user's tile.
     */
    fun checkUserStateUpdate(changeValue: Int, data: LiveClassUserData) {
        Logger.v("checkUserStateUpdate [${data.userID}] change:$changeValue ${data.userState}")
        if (data.isMy) {
            // The change bits are 4 for audio, 2 for video and 256 for writing. For example, 6
            // means both audio and video changed.
            if (changeValue and 4 != 0) {
                LiveClassDataManager.mRtcCommunicator?.muteLocalAudioStream(!data.audio())
            }
            if (changeValue and 2 != 0) {
                // Without RTC video, as in a head-image course, the snapshot camera is muted
                // instead.
                if (LiveClassDataManager.isCanUseVideo()) {
                    LiveClassDataManager.mRtcCommunicator?.muteLocalVideoStream(!data.video())
                } else {
                    LiveClassDataManager.mCameraImageProvider?.muteCamera(!data.video())
                }
            }
            // A writing change that arrives before the board is initialised is not applied to it.
            if (changeValue and 256 != 0 && mBoardReady) {
                drawingView.mDrawManager.setEnableTouchDrawing(data.writing())
            }
            mPanelManager.updateByUserState()
        }
        // The tile is refreshed for every user, not only for the own one.
        mLiveClassUserListFragment?.updateUserState(data.userID)
    }

    /** Moves a user's tile between the user list and the board when the on-stage state changes. */
    fun changeOnStageUser(state: SuperActionUserState) {
        // A state without isOnStage carries no stage change.
        val onStage = state.isOnStage ?: return
        if (!mBoardReady) return
        val fragment = mLiveClassUserListFragment ?: return
        if (state.userID == LiveClassDataManager.mTeacherData?.userID) {
            moveTeacherView(onStage)
            return
        }
        // Tile views are keyed by Int uid, so an id that is not numeric can't be moved.
        val uid = state.userID.toIntOrNull() ?: return
        // Only users in the front seats move between the list and the board.
        val data = LiveClassDataManager.mFrontSeatUserDataMap[state.userID] ?: return
        if (onStage) {
            // Going on stage, the list gives up the view first, then the board places it. Going
            // off stage, the board releases it first, then the list takes it back.
            fragment.relocateStudentView(false, uid)
            drawingView.mDrawManager.relocateStudentView(
                uid, state.userOnStageState, true, data.isMy, fragment.getStudentView(uid),
                data.useFrontCamera, state.isBigScreen ?: data.bigScreen()
            )
        } else {
            drawingView.mDrawManager.relocateStudentView(uid, state.userOnStageState, false, data.isMy, isUseFrontCamera = data.useFrontCamera)
            fragment.relocateStudentView(true, uid)
        }
    }

    /** The teacher's tile goes onto the board or back to the top of the user list. */
    private fun moveTeacherView(toBoard: Boolean) {
        val fragment = mLiveClassUserListFragment ?: return
        val drawManager = drawingView.mDrawManager
        val onBoard = drawManager.getMOnStageTeacherView()
        if (toBoard) {
            // A teacher already on the board is left where it is.
            if (onBoard != null) return
            val teacherView = fragment.getTeacherView() ?: return
            fragment.relocateTeacherView(false)
            drawManager.relocateTeacherView(true, teacherView)
        } else {
            onBoard ?: return
            drawManager.relocateTeacherView(false, null)
            // The list looks the tile up in its own views, so it goes back there first.
            (fragment.view as? ViewGroup)?.addView(onBoard)
            fragment.relocateTeacherView(true)
        }
    }

    /**
     * Screen-video mode: the teacher's picture fills the board (full screen) or takes the mode's
     * ratio in its middle.
     */
    fun startFullScreenPlaying(fullScreen: Boolean) {
        // Puts the teacher on the board first; this does nothing if the teacher is already there.
        moveTeacherView(true)
        val teacherView = drawingView.mDrawManager.getMOnStageTeacherView() ?: return
        val ratio = LiveClassDataManager.mCourseStatus.getVideoRatio()
        // Example: a 1200x600 board at ratio 16:9. The full-width height is 675, which is taller
        // than 600, so height becomes 600 and width 1066, giving left 67 and top 0.
        var width = drawingViewWidth
        var height = (width / ratio).toInt()
        if (!fullScreen || height > drawingViewHeight) {
            height = drawingViewHeight
            width = minOf(drawingViewWidth, (height * ratio).toInt())
        }
        val left = (drawingViewWidth - width) / 2
        val top = (drawingViewHeight - height) / 2
        teacherView.layoutParams = RelativeLayout.LayoutParams(width, height).apply {
            leftMargin = left
            topMargin = top
        }
        // The stored rect is kept the same as the layout params just set.
        drawingView.mDrawManager.getMOnStageTeacherRect()?.set(left, top, left + width, top + height)
    }

    fun stopFullScreenPlaying() {
        // A teacher put on stage keeps the place on the board.
        if (LiveClassDataManager.mTeacherData?.onStage() == true) return
        moveTeacherView(false)
    }

    /** With the teacher gone nobody grants writing or answers a raised hand. */
    fun updateStudentStatusOnTeacherLeave() {
        val me = LiveClassDataManager.mMyUserData ?: return
        // The change runs through the normal user-state path as a teacher-caused change, so panels
        // and tiles update the same way.
        mLiveClassEventHandler.onReceiveActionOfUserState(
            SuperActionUserState(
                userID = me.userID,
                isWritingEnabled = false,
                isHandRaised = false,
                cause = UserStateChangeCause.TEACHER,
                origin = "updateStudentStatusOnTeacherLeave"
            )
        )
    }

    /** Sets the call volume (and the RTC playback with it); without force the volume the user chose stays. */
    fun adjustVolume(force: Boolean, volume: Int) {
        // Without force, a volume equal to mUserAdjustVolueInMyApp is not set again.
        if (!force && volume == AudioAdjustManager.mUserAdjustVolueInMyApp) return
        AudioAdjustManager.adjustVolume(mAudioManager, volume)
        // RTC playback gets the call volume converted to its own scale.
        LiveClassDataManager.mRtcCommunicator?.adjustPlaybackSignalVolume(AudioAdjustManager.callVolumeToRtmVolume(mAudioManager, volume))
    }

    /** Camera and microphone; the side bar and the no-permission panel show the outcome. */
    fun showNecessaryPermissionsWithPermissionCheck() {
        permissionManager.startRequestLiveClassPermission({
            mPanelManager.updatePermissionStatus(true)
        }, {
            mPanelManager.updatePermissionStatus(false)
        })
    }

    override fun onResume() {
        super.onResume()
        // mInPause is true only after an onPause, so the first resume sends nothing.
        if (mInPause && ::mActionEngine.isInitialized) {
            doSendSignalInstantMessage(ActionAppForeground().msg(LoginManager.uid), 3, "onResume")
        }
        mInPause = false
    }

    override fun onPause() {
        mInPause = true
        // Nothing is sent while finishing, since the user is leaving rather than going to the
        // background.
        if (::mActionEngine.isInitialized && !isFinishing) {
            doSendSignalInstantMessage(ActionAppBackground().msg(LoginManager.uid, mTakingPhoto), 3, "onPause")
        }
        super.onPause()
    }

    override fun onBackPressed() {
        doExitRoom()
    }

    override fun onDestroy() {
        // Cancelled first, so no tick runs against data that is being released.
        mTimerJob?.cancel()
        // False only when initialize returned early for a missing course. In that case nothing was
        // registered or created.
        if (::mCourseEntity.isInitialized) {
            unregisterReceiver(mBatteryReceiver)
            mPanelManager.onDestroy()
            mExitDialog?.dismiss()
            if (mRtcRtmNetworkErrorDialog.isShowing) mRtcRtmNetworkErrorDialog.dismiss()
            // The engine exists only once the board has been laid out.
            if (::mActionEngine.isInitialized) {
                mActionEngine.destroy()
            }
            mRtcDisconnectedByUser = true
            LiveClassDataManager.mRtcCommunicator?.onDestroy()
            LiveClassDataManager.mCameraImageProvider?.muteCamera(true)
            // The board's draw manager is released only if the board was initialised.
            if (mBoardReady) {
                drawingView.mDrawManager.onDestroy()
            }
            BinaryResourceManager.release()
            LiveBillingManager.onDestroy()
            LiveClassBehaviorManager.releaseAll()
            // Released last, since the steps above still read the communicator and the camera
            // provider from it.
            LiveClassDataManager.releaseAll()
        }
        super.onDestroy()
    }

    companion object {
        /** The zoom board opens at one and a half times the main board. */
        private const val ZOOM_INIT_SCALE = 1.5f
    }
}

/**
 * The balance in seconds of class, for both live-class screens: coins by the price per second; gift coins don't pay
 * high-contact classes.
 */
internal fun updateClassBalance(course: CourseScheduleDetailEntity, coins: Double, bonusCoins: Double) {
    // Example: 100 coins, 40 of them gift coins, at 0.5 per second. A high-contact course uses 60,
    // giving 120 s; any other course gives 200 s.
    val usable = if (course.isHighContactPriceCourse()) coins - bonusCoins else coins
    val coinPreSecond = course.getCoinPreSecond()
    // A price of 0 or less leaves the time unlimited, at Long.MAX_VALUE.
    val seconds = if (coinPreSecond > 0) (usable / coinPreSecond).toLong() else Long.MAX_VALUE
    LiveClassDataManager.mLastBalance = seconds
    LiveBillingManager.setAvailableTime(seconds)
}

/** Sends this class's billing records with the live state, for both live-class screens. */
internal fun pushClassInterval(course: CourseScheduleDetailEntity, viewModel: LiveClassViewModel, liveState: Int, onLeave: Boolean) {
    val scheduleId = course.getCourseScheduleID()
    LiveBillingManager.pushLiveInterval { records ->
        val data = records.filterKeys { it.startsWith("${scheduleId}_") }.map { "${it.key}:${it.value}" }
        // With no records for this class, nothing is sent.
        if (data.isNotEmpty()) {
            viewModel.pushLiveClassOnlineInterval(scheduleId, data, liveState, true, onLeave)
        }
    }
}
