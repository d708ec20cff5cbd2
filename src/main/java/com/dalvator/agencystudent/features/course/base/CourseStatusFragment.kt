/*
 * Base fragment for course screens that turns a tapped schedule item into the matching action.
 * Depending on the item's processed status, it only logs, adds the user as a bystander, or asks
 * LiveClassViewModel for the live-class detail. Every result comes back through the LiveData
 * observers registered in initViewModel, so onViewCreated must run before any request fires. The
 * handlers share mCurrentScheduleItemEntity, which handleIntoClass sets and intoLiveRoom and
 * processIntoLiveClass read later, along with mAllowBystander and mBystander. A detail response
 * whose materials are valid leads to processIntoLiveClass, which posts the detail to LiveClassData
 * and opens the live-class activity.
 */
package com.dalvator.agencystudent.features.course.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseDetail
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.base.StudentBaseFragment
import com.dalvator.agencystudent.core.di.viewmodel.CourseViewModel
import com.dalvator.agencystudent.core.di.viewmodel.LiveClassViewModel
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.features.course.CourseProvider
import com.dalvator.agencystudent.features.course.share.BystanderShareUtil
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Abstract, so a concrete subclass supplies the screen itself. The overrides here handle login,
 * entering a class and playback for tapped schedule items.
 */
abstract class CourseStatusFragment() : StudentBaseFragment(), CourseProvider {

    protected val mCourseViewModel by viewModel<CourseViewModel>()

    protected val mLiveClassViewModel by viewModel<LiveClassViewModel>()

    /**
     * The item last handled by handleIntoClass. Responses that arrive later read it, so a second
     * tap before a response arrives changes which item they use. intoLiveRoom does nothing while
     * it is null.
     */
    private var mCurrentScheduleItemEntity: ScheduleItemEntity? = null

    /**
     * Bystander value from the latest live-class detail, passed to showNewLiveClassActivity. It is
     * set only when mCurrentScheduleItemEntity is non-null.
     */
    private var mBystander: String? = null

    /**
     * Copied from the current item's allowBystander() in processIntoLiveClass and reused when
     * onActivityResult relaunches the activity.
     */
    private var mAllowBystander = false

    companion object {

        /**
         * onActivityResult relaunches the live-class activity only for this request code.
         */
        const val REQUEST_CODE: Int = 10001
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
    }

    /**
     * Each call binds one LiveData to one handler. mClassAvailable delivers the detail of a course
     * that cannot be entered to handleCourseUnavailable.
     */
    private fun initViewModel() {
        observe(mCourseViewModel.mCourseInfoSuccess, ::handleCourseInfoSuccess)
        observe(mCourseViewModel.mCourseInfoFailure, ::handleCourseInfoFailure)
        observe(mCourseViewModel.mAddBystanderSuccess, ::handleAddByStanderSuccess)
        observe(mCourseViewModel.mAddApplySuccess, ::handleApplySuccess)
        observe(mCourseViewModel.mAddBystanderFailure, ::handleAddByStanderFailure)
        observe(mLiveClassViewModel.failure, ::handleFailure)
        observe(mLiveClassViewModel.requestLiveClassCourseDetailFailure, ::handleRequestLiveClassCourseDetailFailure)
        observe(mLiveClassViewModel.courseFinishedState, ::handleCourseFinishedState)
        observe(mLiveClassViewModel.requestLiveClassCourseDetailSuccess, ::handleRequestCourseLiveClassDetail)
        observe(mLiveClassViewModel.mClassAvailable, ::handleCourseUnavailable)
    }

    override fun handleGotoLogin() {
        Navigator.showLogin(mActivity as Activity)
    }

    override fun handleIntoClass(position: Int, data: ScheduleItemEntity) {
        // Lecturers are stopped before the status switch, so none of the status branches run for
        // them.
        if (data.isLecturer()) {
            val activity = requireActivity()
            SingleButtonDialog(activity, "", "您是本堂课主讲老师，不能从学生端进入。请从教师端进入课堂", "我知道了")
        } else {
            // Statuses 1 and 2 only log, and 3 and 4 only remember the item. Statuses 5, 6 and 8
            // show progress and request the live-class detail, while 7 first adds a bystander. Any
            // other value does nothing.
            when (data.processStatus().status) {
                1 -> { // 待支付
                    Logger.d("课程列表点击进入 等待付费")
                }
                2 -> { // 等待老师通过
                    Logger.d("课程列表点击进入 等待老师通过")
                }
                3 -> {// 等待付费
                    Logger.d("课程列表点击进入需要付费")
                    mCurrentScheduleItemEntity = data
                }
                4 -> {// 申请旁听
                    mCurrentScheduleItemEntity = data
                    Logger.d("课程列表点击进入 申请旁听")
                }
                5, 6 -> {// 学生旁听 || 家长旁听 可以进入
                    Logger.d("课程列表点击进入 学生旁听 家长旁听 可以进入")
                    mCurrentScheduleItemEntity = data
                    Logger.d("getLiveClassCourseState ...")
                    showProgress()
                    // A null course_schedule_id is sent as an empty string. The last argument
                    // tells the request whether the role is a parent bystander.
                    mLiveClassViewModel.requestLiveClassCourseDetail(
                        data.course_schedule_id ?: "",
                        data.bystander, data.role() == Role.BYSTANDER_PARENTS
                    )
                }
                7 -> {// 退旁听，加入课程
                    // 直接调用旁听，再进入
                    mCurrentScheduleItemEntity = data
                    // add bystander
                    val course_schedule_id = data.course_schedule_id!!
                    val uid = LoginManager.uid
                    // 公开课的bystander=0
                    val bystander = if (data.publicClass()) "0" else data.bystander ?: "1"
                    // The result arrives in handleAddByStanderSuccess or
                    // handleAddByStanderFailure, and both can continue into intoLiveRoom.
                    mCourseViewModel.addBystander(course_schedule_id, uid, bystander)
                }
                8 -> { //立即旁听|立即进入
                    // 直接调用直播接口，校验权限， 进入课程
                    mCurrentScheduleItemEntity = data
                    Logger.d("getLiveClassCourseState ...")
                    showProgress()
                    mLiveClassViewModel.requestLiveClassCourseDetail(
                        data.course_schedule_id ?: "",
                        data.bystander, data.role() == Role.BYSTANDER_PARENTS
                    )
                }
            }
        }
    }


    override fun handlePlayback(position: Int, data: ScheduleItemEntity) {
        // When playback isn't available only a toast is shown. Otherwise a null record_video_url
        // is passed as an empty string.
        if (data.isPlaybackAvailable()) {
            Navigator.showVideoPlayActivity(
                mActivity as Activity,
                data.record_video_url ?: "",
                null,
                false
            )
        } else {
            toast(R.string.no_playback)
        }
    }

    /**
     * Every branch hides progress and shows a dialog with the same icon, and only the title
     * differs. Null gets a fixed server-exception text, and BusinessError gets its message or an
     * unknown-error text. ServerError and every other failure get the network-connection string.
     */
    private fun handleRequestLiveClassCourseDetailFailure(failure: Failure?) {
        Logger.d(failure)
        hideProgress()
        if(failure == null){
            MaterialDialog(this.requireContext()).show {
                icon(R.drawable.icon_live_class_video_state_low)
                title(text = "服务端异常 请稍后再试")
            }
        } else if (failure is Failure.BusinessError) {
            MaterialDialog(this.requireContext()).show {
                icon(R.drawable.icon_live_class_video_state_low)
                title(text = failure.errorMsg ?: "未知错误")
            }
        } else if (failure is Failure.ServerError) {
            MaterialDialog(this.requireContext()).show {
                icon(R.drawable.icon_live_class_video_state_low)
                title(R.string.error_network_connection)
            }
        }else {
            MaterialDialog(this.requireContext()).show {
                icon(R.drawable.icon_live_class_video_state_low)
                title(R.string.error_network_connection)
            }
        }
    }


    /**
     * When data is null this only hides progress. Without state_msg, the dialog shows the numeric
     * state in parentheses, so state 3 ends in "(3)".
     */
    private fun handleCourseUnavailable(data: CourseScheduleDetailEntity?) {
        hideProgress()
        data?.let {
            if (data.state_msg.isNullOrEmpty()) {
                SingleButtonDialog(
                    requireActivity(), "", "当前课程暂时无法进入(${data.state})",
                    requireContext().getStringExt(R.string.i_know)
                )
            } else {
                SingleButtonDialog(
                    requireActivity(), "", "${data.state_msg}",
                    requireContext().getStringExt(R.string.i_know)
                )
            }
        }
    }

    /**
     * When data is null nothing happens here, so the progress dialog stays until another handler
     * hides it.
     */
    private fun handleRequestCourseLiveClassDetail(data: CourseScheduleDetailEntity?) {
        // 只有课程准备好的课程，才允许进入
        if (data != null) {
            // Courses whose materials are not valid only get a toast. The progress shown by
            // handleIntoClass is hidden on this path.
            if (!data.isMaterialsValid()) {
                hideProgress()
                toast("课程还未准备好，请稍后再进入直播")
            } else {
                if (!data.teacherPaysForYou()) {
                    processIntoLiveClass(data)
                } else {
                    val popupID = data.course_schedule_detail.popup_id
                    if (!popupID.isNullOrEmpty()) {
                        val popupMsg = data.course_schedule_detail.popup_msg
                        // The KV key joins uid, schedule id and popup id with underscores, so uid
                        // 42, schedule 7 and popup 3 give "42_7_3". The default is false.
                        if (!popupMsg.isNullOrEmpty() && !KV.get(
                                LoginManager.uid + "_" + data.getCourseScheduleID() + "_" + data.course_schedule_detail.popup_id,
                                false
                            )
                        ) {
                            processIntoLiveClass(data)
                        } else {
                            processIntoLiveClass(data)
                        }
                    } else {
                        processIntoLiveClass(data)
                    }
                }
            }
        }
    }

    /**
     * The detail is posted to LiveClassData before the activity is launched, and the two bystander
     * fields are updated before prepareGotoLiveClassActivity reads them. If no current item is
     * stored, the fields keep their previous values.
     */
    private fun processIntoLiveClass(data: CourseScheduleDetailEntity) {
        (this.requireActivity() as StudentBaseActivity).permissionManager.checkPermissionAgainBeforeIntoLiveClass()
        LiveClassData.instance.post("CourseScheduleDetailEntity", data)
        mCurrentScheduleItemEntity?.let {
            mAllowBystander = it.allowBystander()
            mBystander = data.bystander
        }
        prepareGotoLiveClassActivity()
        delayCloseProgressDialog()
    }

    /**
     * Hides progress 2000 ms after it is launched on the main dispatcher, so the dialog stays up
     * while the live-class activity starts.
     */
    private fun delayCloseProgressDialog() {
        launch(Dispatchers.Main) {
            delay(2000)
            hideProgress()
        }
    }

    /**
     * Open so subclasses can change this reaction. The state value is not read here.
     */
    open fun handleCourseFinishedState(state: Int?) {
        hideProgress()
        toast(getString(R.string.course_finished))
    }

    private fun handleCourseInfoSuccess(courseInfo: CourseDetail?) {
        hideProgress()
        // 获取邀请码成功后 弹出分享页面
        val bystanderShareUtil = BystanderShareUtil()
        val activity = requireActivity() as StudentBaseActivity
        // courseInfo is passed to the share view as received, including null.
        bystanderShareUtil.createShareView(activity, courseInfo,null, true)
    }

    private fun handleCourseInfoFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }

    open fun handleApplySuccess(data: NoData?) {
        hideProgress()
        // The same notification with value 0 is also sent after a bystander is added.
        ObservableManager.get().notify("KEY_UPDATE_SCHEDULED_COURSE", 0)
    }

    private fun handleAddByStanderSuccess(data: NoData?) {
        Logger.d("handleAddByStanderSuccess ")
        hideProgress()
        ObservableManager.get().notify("KEY_UPDATE_SCHEDULED_COURSE", 0)
        // The notification is sent first. Then the stored item is requested again with only its id
        // and bystander arguments.
        intoLiveRoom()
    }

    private fun handleAddByStanderFailure(failure: Failure?) {
        hideProgress()
        if (failure == null) {
            toast("服务端异常 请稍后再试")
        } else if (failure is Failure.BusinessError) {
            val errorCode = failure.statusCode
            if (errorCode != null && errorCode == 10240) {
                // 已经是旁听或已加入本堂课，直接进入直播间
                intoLiveRoom()
            } else {
                toast(failure.errorMsg ?: "未知错误")
            }
        } else if (failure is Failure.NetworkConnection) {
            toast("网络连接错误，请检查网络")
        } else {
            toast("请求失败")
        }

    }

    private fun intoLiveRoom() {
        // Nothing is requested when no item is stored, and a null schedule id becomes an empty
        // string. The response returns through handleRequestCourseLiveClassDetail.
        mCurrentScheduleItemEntity?.let {
            val courseID = it.course_schedule_id
            mLiveClassViewModel.requestLiveClassCourseDetail(
                courseID ?: "",
                it.bystander
            )
        }
    }

    override fun handleFailure(failure: Failure?) {
        // The base handler runs first, then progress is hidden. A BusinessError with an empty
        // message falls back to the network-error string, and failure types not listed show
        // nothing more.
        super.handleFailure(failure)
        hideProgress()
        when (failure) {
            is Failure.NetworkConnection -> {
                showNetworkErrorToast()
            }
            is Failure.ServerError -> {
                showNetworkErrorToast()
            }
            is Failure.BusinessError -> {
                val errorMsg = failure.errorMsg
                if (errorMsg.isNullOrEmpty()) {
                    showNetworkErrorToast()
                } else {
                    toast(errorMsg)
                }
            }
            else -> {}
        }
    }

    private fun showNetworkErrorToast() {
        toast(R.string.error_network_connection)
    }

    private fun prepareGotoLiveClassActivity() {
        Navigator.showNewLiveClassActivity(requireActivity(), mAllowBystander, mBystander)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d(requestCode)
        if(requestCode == REQUEST_CODE) {
            showProgress()
            // Waits 1000 ms before relaunching with the stored mAllowBystander and mBystander,
            // then schedules the 2000 ms hide, so progress stays up about three seconds in all.
            launch(Dispatchers.Main) {
                delay(1000)
                Navigator.showNewLiveClassActivity(requireActivity(), mAllowBystander, mBystander)
                delayCloseProgressDialog()
            }
        }
    }

    fun gotoLiveRoom(scheduleID: String){
        // Only the schedule id is passed. mCurrentScheduleItemEntity is left as it is, and no
        // progress dialog is shown.
        mLiveClassViewModel.requestLiveClassCourseDetail(scheduleID)
    }
}
