/*
 * Lets the user type a classroom password and opens the live room for it. Tapping submit hides the
 * keyboard, stores the typed text in mScheduleID and asks the view model for the schedule's RTMP
 * URL. The view model's success and failure results are observed in initialize. Both handlers hide
 * the progress shown on submit; success then opens the live room with the stored ID, and failure
 * is passed to the base class's failure handling.
 */
package com.dalvator.agencystudent.features.profile.passwordliveroom

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import cn.renrezo.android.ktx.core.view.onClick

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.RTMPScheduleUpdateBean
import com.dalvator.agencystudent.core.di.viewmodel.ScheduledCoursesListViewModel
import com.dalvator.agencystudent.features.course.base.CourseStatusFragment
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.ToastUtils

import org.koin.android.viewmodel.ext.android.getViewModel

class PasswordClassRoomFragment : CourseStatusFragment() {

    /**
     * Resolved through Koin on first access, so the view model is first obtained when initialize
     * registers the observers.
     */
    private val mViewModel: ScheduledCoursesListViewModel by lazy {
        getViewModel(ScheduledCoursesListViewModel::class)
    }

    /**
     * Holds the last submitted text; the success handler reads it because it does not use the
     * returned bean to pick the room.
     */
    private var mScheduleID = ""
    companion object {
        fun getInstance(): PasswordClassRoomFragment {
            return PasswordClassRoomFragment()
        }
    }


    override fun initialize(rootView: View) {
        super.initialize(rootView)
        initView()


        observe(mViewModel.scheduleRtmpUrl, ::handleRTMPCourseDetailSuccess)
        observe(mViewModel.scheduleRtmpUrlFailure, ::handleRTMPCourseDetailFailure)
    }

    override fun layoutId() = R.layout.activity_password_class_room

    private fun handleGetScheduleDetailEntity(bean: CourseScheduleDetailEntity?) {
        hideProgress()
        if (bean != null && bean.isRTMPCourse()) {
            gotoLiveRoom(mScheduleID)
        } else {
            ToastUtils.showToast("该口令教室不存在，请输入正确的口令！")
        }
    }

    private fun handleRTMPCourseDetailSuccess(bean: RTMPScheduleUpdateBean?) {
        hideProgress()
        // The room is chosen from the typed ID held in mScheduleID, not from the bean the request
        // returned.
        gotoLiveRoom(mScheduleID)
    }

    private fun handleRTMPCourseDetailFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }


    private fun initView() {
        requireView().findViewById<ImageView>(R.id.closeBtn).onClick {
            requireActivity().finish()
        }
        requireView().findViewById<Button>(R.id.btnSubmit).setNoDoubleClickCallback {
            requireView().findViewById<EditText>(R.id.passwordET).hideSoftInput()
            mScheduleID = requireView().findViewById<EditText>(R.id.passwordET).text.toString()
            // Only a zero-length string is rejected here; text made only of spaces still sends a
            // request.
            if (mScheduleID.isNotEmpty()) {
                // This progress is hidden by whichever of the two observers fires for the request.
                showProgress()
                mViewModel.getScheduleRtmpUrl(mScheduleID)
            } else {
                toast("请输入口令")
            }
        }

    }

}
