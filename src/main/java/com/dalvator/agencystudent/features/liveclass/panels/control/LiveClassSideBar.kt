/*
 * Runs the live-class side control bar. It finds its buttons inside the given control layout and
 * gives each one a click handler that checks the user's role, then passes allowed actions to
 * callbacks the host sets through the setter methods. The chat and settings pop windows are built
 * the first time they are needed and then toggled open or closed. A shared transparent background
 * view is shown while one of them is open, and tapping it closes them all. Outside RTMP courses,
 * settings changes and window dismissals go to LiveClassBehaviorManager as InternalEvent objects;
 * in RTMP courses some actions go straight to the activity taken from the context.
 */
package com.dalvator.agencystudent.features.liveclass.panels.control

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.DiscussMsg
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.ActionMessage
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.data.CourseStatus
import com.dalvator.agencystudent.features.liveclass.panels.chat.LiveClassMessageWindow
import com.dalvator.agencystudent.features.liveclass.panels.setting.LiveClassSettingPopWindow
import com.dalvator.agencystudent.features.liveclass.panels.volume.LiveClassVolumePopWindow
import com.dalvator.agencystudent.features.liveclass.rtmp.LiveClassRTMPActivity
import com.dalvator.agencystudent.features.liveclass.views.HandUpLayout
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger

/**
 * The host should register its callbacks before the bar is used, because a tap with no callback
 * set does nothing beyond the local view changes. It should also call onDestroy so the hand-up
 * view can release its own state.
 */
class LiveClassSideBar(
        val context: Context,
        private var mMaxVolume: Int,
        val controlLayout: View,
        private val userData: LiveClassUserData,
        private val mPopTransParentBgView: View,
        private val mIsRTMPCourse: Boolean = false
) {

    private var mLiveVolumePopWindow: LiveClassVolumePopWindow? = null
    /**
     * Null until the first chat toggle, incoming message or discuss-status update; every path that
     * uses it calls initMessageWindow first when it is still null.
     */
    private var mMessageWindow: LiveClassMessageWindow? = null
    /**
     * Created on the first settings tap; after that, isShow decides whether a tap opens or closes
     * it.
     */
    private var mSettingWindow: LiveClassSettingPopWindow? = null

    private val mSettingIv: ImageView = controlLayout.findViewById(R.id.settingImageView)
    private val mSettingTv: TextView = controlLayout.findViewById(R.id.tvSetting)
    private val mViewZoom: View = controlLayout.findViewById(R.id.viewZoom)
    private val mRedPointChat: View = controlLayout.findViewById(R.id.chatTipImageView)
    private val mMessageIv: ImageView = controlLayout.findViewById(R.id.homeworkListImageView)
    private val mMessageTv: TextView = controlLayout.findViewById(R.id.homeworkListTv)
    private val mHandUpBtn: HandUpLayout = controlLayout.findViewById(R.id.handleUpLayout)

    private val ivZoomIcon: ImageView = controlLayout.findViewById(R.id.ivZoomIcon)
    private val tvZoom: TextView = controlLayout.findViewById(R.id.tvZoom)
    private val mCaptureIv: ImageView = controlLayout.findViewById(R.id.captureImageView)

    private val activeChoiceImageView: ImageView = controlLayout.findViewById(R.id.activeChoiceImageView)
    private val tvCapture: TextView = controlLayout.findViewById(R.id.tvCapture)
    private val captureImageView: ImageView = controlLayout.findViewById(R.id.captureImageView)
    private val mPageNumIndicatorTv = controlLayout.findViewById<TextView>(R.id.tvPageIndicator)
    private val tvActiveChoice = controlLayout.findViewById<TextView>(R.id.tvActiveChoice)
    private val activeSelectBrush = controlLayout.findViewById<ImageView>(R.id.activeSelectBrush)
    private val tvActiveSelectBrush = controlLayout.findViewById<TextView>(R.id.tvActiveSelectBrush)
    private val brushContainerLayout = controlLayout.findViewById<LinearLayout>(R.id.brushContainerLayout)
    /**
     * Starts true and is overwritten by updateSettingStatus. setSettingSelected(false) reads it so
     * the warning icon comes back after the settings window closes while permission is missing.
     */
    private var mHasPermission = true
    private var mScreenShotCallback: (() -> Unit)? = null//截屏
    private var mHandsUpCallback: (() -> Unit)? = null//举手
    private var mHandsUpLongCallback: (() -> Unit)? = null//长按举手
    private var mHomeworkListItemClickCallback: ((homeworkId: Int, publishNos: ArrayList<String>) -> Unit)? = null
    private var mSettingClickCallback: (() -> Unit)? = null
    private var mZoomClickCallback: (() -> Unit)? = null
    private var mAnsweringMachinePanelControlCallback: (() -> Unit)? = null
    private var mSelectBrushPanelControlCallback: (() -> Unit)? = null
    /**
     * Set only for RTMP courses, so every call through it is a safe call that does nothing in
     * normal courses.
     */
    private var mRTMPActivity: LiveClassRTMPActivity? = null //主播模式下的调用回调


    init {
        // RTMP courses start with capture and zoom drawn gray. The cast requires the context to be
        // a LiveClassRTMPActivity, otherwise construction throws ClassCastException.
        if (mIsRTMPCourse) {
            setCaptureGray()
            setZoomGray()
            mRTMPActivity = context as LiveClassRTMPActivity
        }

        // The dimmed background closes every pop window when tapped, so any new pop window also
        // has to be dismissed here.
        mPopTransParentBgView.setOnClickListener {
            mPopTransParentBgView.beGone()
            dismissAllPopWindow()
        }



        // The contentDescription string holds the fold state. The host callback fires first, then
        // the icon and label flip, so "fold" becomes "unfold" with the label 展开, and the next tap
        // flips them back.
        activeChoiceImageView.setNoDoubleClickCallback() {
            mAnsweringMachinePanelControlCallback?.invoke()
            if (activeChoiceImageView.contentDescription == "fold") {
                activeChoiceImageView.contentDescription = "unfold"
                activeChoiceImageView.setImageResource(R.drawable.icon_unfold)
                tvActiveChoice.text = "展开"
            } else {
                activeChoiceImageView.contentDescription = "fold"
                activeChoiceImageView.setImageResource(R.drawable.icon_fold)
                tvActiveChoice.text = "收起"

            }
        }

        // Stays disabled until setSelectBrushControlViewVisible(true) enables it.
        activeSelectBrush.isEnabled = false
        // The fold state in contentDescription is flipped before the host callback runs.
        activeSelectBrush.setNoDoubleClickCallback() {
            if (activeSelectBrush.contentDescription == "fold") {
                activeSelectBrush.contentDescription = "unfold"
                activeSelectBrush.setImageResource(R.drawable.icon_pen_enable)
                tvActiveSelectBrush.setTextColor(context.getColorExt(R.color.main_color))
            } else {
                activeSelectBrush.contentDescription = "fold"
                activeSelectBrush.setImageResource(R.drawable.icon_pen_enable)
                tvActiveSelectBrush.setTextColor(context.getColorExt(R.color.main_color))
            }
            mSelectBrushPanelControlCallback?.invoke()
        }

        // The host callback runs before the window is toggled.
        mSettingIv.setOnClickListener {
            mSettingClickCallback?.invoke()
            toggleSettingWindow()
        }

        // Bystander parents are ignored silently. Other roles reach the zoom callback unless
        // updateButtons has disabled the view.
        mViewZoom.setOnClickListener {
            if (userData.role == Role.BYSTANDER_PARENTS) {
                return@setOnClickListener
            }
            mZoomClickCallback?.invoke()
        }

        mMessageIv.setOnClickListener {
            if (userData.role == Role.BYSTANDER_PARENTS) {
                return@setOnClickListener
            }
            // Bystanders get an explanatory toast instead of the chat window; every other role
            // that passed the check above toggles it.
            when (userData.role) {
                Role.BYSTANDER -> {
                    context.toast("旁听学员转为正式学生后，可以通过举手和老师进行提问、抢答等课堂互动。", 1)
                }
                else -> {
                    toggleChatWindow()
                }
            }
        }


        mHandUpBtn.setOnClickListener {
            if (userData.role == Role.BYSTANDER_PARENTS) {
                return@setOnClickListener
            }
            // Supervisors are also blocked here and get their own toast; only the remaining roles
            // reach mHandsUpCallback.
            when (userData.role) {
                Role.BYSTANDER -> {
                    context.toast("旁听学员转为正式学生后，可以通过举手和老师进行提问、抢答等课堂互动。", 1)
                }
                Role.SUPERVISE -> {
                    context.toast("监课身份无法参与课堂互动。", 1)
                }
                Role.BYSTANDER_PARENTS -> {

                }

                else -> {
                    mHandsUpCallback?.let { it1 -> it1() }
                }
            }

        }
        // A long press first raises the hand on the view itself, then calls the host. It always
        // returns true, which consumes the long press so no click follows it.
        mHandUpBtn.setOnLongClickListener {
            if (userData.role == Role.BYSTANDER_PARENTS) {
                return@setOnLongClickListener true
            }
            when (userData.role) {
                Role.BYSTANDER -> {
                    context.toast("旁听学员转为正式学生后，可以通过举手和老师进行提问、抢答等课堂互动。", 1)
                }
                Role.SUPERVISE -> {
                    context.toast("监课身份无法参与课堂互动。", 1)
                }
                Role.BYSTANDER_PARENTS -> {

                }
                else -> {
                    mHandUpBtn.handsUp()
                    mHandsUpLongCallback?.let { it1 -> it1() }
                }
            }

            return@setOnLongClickListener true
        }
        mCaptureIv.setOnClickListener {
            if (userData.role == Role.BYSTANDER_PARENTS) {
                return@setOnClickListener
            }
            // Unlike hand-up, supervisors are not blocked here; only bystanders see the toast.
            if (userData.role != Role.BYSTANDER) {
                mScreenShotCallback?.let { it1 -> it1() }
            } else {
                context.toast("旁听学员转为正式学生后，可以通过举手和老师进行提问、抢答等课堂互动。", 1)
            }

        }

        // Sets the starting look for each role. Bystanders and bystander parents get gray capture
        // and hand-up, parents also get gray zoom, and supervisors get only a gray hand-up.
        // Students keep the defaults until updateButtons runs.
        when (userData.role) {
            Role.BYSTANDER -> {
                setMessageGray()
                setCaptureGray()

                mHandUpBtn.handleGray()
            }
            Role.SUPERVISE -> {
                mHandUpBtn.handleGray()
            }
            Role.BYSTANDER_PARENTS -> {
                setMessageGray()
                setCaptureGray()
                setZoomGray()
                mHandUpBtn.handleGray()

            }
            else -> {
            }
        }

    }


    private fun setMessageGray() {
    }

    /**
     * Changes only the drawable and text color; enabling or disabling the view is done separately
     * in updateButtons.
     */
    private fun setCaptureGray() {
        captureImageView.setImageResource(R.drawable.live_class_btn_capture_gray)
        tvCapture.setTextColorRes(R.color.color_black4)

    }

    private fun setZoomGray() {
        ivZoomIcon.setImageResource(R.drawable.live_class_btn_zoom_gray)
        tvZoom.setTextColorRes(R.color.color_black4)
    }
    private fun setZoomNormal() {
        ivZoomIcon.setImageResource(R.drawable.icon_live_class_sidebar_zoom)
        tvZoom.setTextColorRes(R.color.color_black1)
    }
    private fun setCaptureNormal() {
        captureImageView.setImageResource(R.drawable.live_class_btn_capture_selector)
        tvCapture.setTextColorRes(R.color.color_black1)
    }


    fun setOnScreenShotBtnClick(callback: () -> Unit) {
        mScreenShotCallback = callback
    }

    /**
     * The chat window's homework lambda reads this field at call time, so a callback set after the
     * window is created still takes effect.
     */
    fun setOnHomeworkListItemClick(callback: (Int, ArrayList<String>) -> Unit) {
        mHomeworkListItemClickCallback = callback
    }

    fun setHandsUpClick(callback: () -> Unit) {
        mHandsUpCallback = callback
    }

    fun setHandsUpLongClick(callback: () -> Unit) {
        mHandsUpLongCallback = callback
    }

    //获取topY
    fun getHandUpTop(): Int {
        // The value is the top edge relative to the parent view, and it is 0 before layout has
        // run.
        return mHandUpBtn.top
    }

    fun changeHandUpImg(imgRes: Int) {
        mHandUpBtn.setImageResource(imgRes)

    }


    fun setSettingClickCallback(mSettingClickCallback: () -> Unit) {
        this.mSettingClickCallback = mSettingClickCallback
    }

    fun setZoomClickCallback(mZoomClickCallback: () -> Unit) {
        this.mZoomClickCallback = mZoomClickCallback
    }

    fun setAnsweringMachinePanelControlClick(callback: () -> Unit) {
        mAnsweringMachinePanelControlCallback = callback
    }

    fun setSelectBrushPanelControlClick(callback: () -> Unit) {
        mSelectBrushPanelControlCallback = callback
    }

    /**
     * The background is set once, on the first update that finds the view with no background.
     */
    fun updatePageNumIndicator(pageNum: String) {
        mPageNumIndicatorTv.text = pageNum
        if (mPageNumIndicatorTv.background == null) {
            mPageNumIndicatorTv.setBackgroundResource(R.drawable.bg_live_indicator_selector)
        }

    }


    private fun toggleChatWindow() {

        // The first tap builds the window. Both opening paths clear the unread red dot; closing
        // leaves the dot as it is.
        if (mMessageWindow == null) {
            initMessageWindow()
            setMessageWindowVisible(true)
            mRedPointChat.beGone()
        } else {
            if (!mMessageWindow!!.isShown()) {
                setMessageWindowVisible(true)
                mRedPointChat.beGone()

            } else {
                setMessageWindowVisible(false)
            }
        }
    }

    private fun initMessageWindow() {
        // The first lambda forwards outgoing messages only to the RTMP activity, so outside RTMP
        // mode nothing is sent from here. The second relays homework item clicks to the host, and
        // the third hides the background and resets the menu label.
        mMessageWindow = LiveClassMessageWindow(context, { msg, visibleType ->
            mRTMPActivity?.onNeedSendMsg(msg)
        }, { homeworkId, publishNos ->
            mHomeworkListItemClickCallback?.let { it1 -> it1(homeworkId, publishNos) }
        }, {
            // This sends the same event type as the settings window's dismissCallback, and only
            // for non-RTMP courses.
            if (!mIsRTMPCourse) {
                val event = InternalEvent()
                event.eventType = 6
                LiveClassBehaviorManager.receiveInternalEvent(event)
            }
            mPopTransParentBgView.beGone()
            setMessageMenuSelected(false)

        }

        )
    }

    private fun toggleSettingWindow() {

        // Uses the same lazy create-then-toggle pattern as toggleChatWindow.
        if (mSettingWindow == null) {
            initSettingWindow()
            setSettingWindowVisible(true)
        } else {
            if (!mSettingWindow!!.isShow()) {
                setSettingWindowVisible(true)
            } else {
                setSettingWindowVisible(false)
            }
        }

    }

    private fun initSettingWindow() {
        // Audio and video toggles post event types 1 and 2, carrying the new Boolean as data;
        // video also reaches the RTMP activity when one is set. Exit calls the activity in RTMP
        // mode and posts event type 5 otherwise.
        mSettingWindow = LiveClassSettingPopWindow(context, userData.role, audioCallback = { isAudioOn ->
            Logger.d("user click SettingWindow.isAudioON(${isAudioOn}) ")
            val event = InternalEvent()
            event.eventType = 1
            event.data = isAudioOn
            LiveClassBehaviorManager.receiveInternalEvent(event)
        }, videoCallback = { isVideoOn ->
            Logger.d("user click LiveClassSideBar.isVideoON(${isVideoOn})")
            val event = InternalEvent()
            event.eventType = 2
            event.data = isVideoOn
            LiveClassBehaviorManager.receiveInternalEvent(event)
            mRTMPActivity?.changeVideo(isVideoOn)

        }, exitCallback = {
            if (mIsRTMPCourse) {
                mRTMPActivity?.doExitRoom()
            } else {
                val event = InternalEvent()
                event.eventType = 5
                LiveClassBehaviorManager.receiveInternalEvent(event)
            }
        }, dismissCallback = {
            if (!mIsRTMPCourse) {
                // Like the chat dismiss lambda, this also clears the label state and the
                // background, so both stay in step however the window gets closed.
                val event = InternalEvent()
                event.eventType = 6
                LiveClassBehaviorManager.receiveInternalEvent(event)
            }
            setSettingSelected(false)
            mPopTransParentBgView.beGone()
        })

    }


    /**
     * Public so the host can open or close chat directly. The background and menu label change
     * before the window is shown or dismissed; with no window yet, only those two change.
     */
    fun setMessageWindowVisible(visible: Boolean) {
        if (visible) {
            mPopTransParentBgView.beVisible()
            setMessageMenuSelected(visible)
            mMessageWindow?.showPop(controlLayout)

        } else {
            mPopTransParentBgView.beGone()
            setMessageMenuSelected(visible)
            mMessageWindow?.dismiss()
        }
    }

    private fun setMessageMenuSelected(selected: Boolean) {
        mMessageTv.setTextColorRes(R.color.main_color)
    }

    /**
     * Selecting only recolors the label. Deselecting leaves the label color alone and only puts
     * the warning icon back when permission is missing.
     */
    private fun setSettingSelected(selected: Boolean) {
        if (selected) {
            mSettingTv.setTextColorRes(R.color.main_color)

        } else {
            if (!mHasPermission) {
                mSettingIv.setImageResource(R.drawable.live_class_btn_setting_warning)
            }

        }
    }


    /**
     * Safe to call when a window was never created: the safe calls skip it, and only the
     * background and labels are reset.
     */
    private fun dismissAllPopWindow() {
        setSettingWindowVisible(false)
        setMessageWindowVisible(false)
        setMessageMenuSelected(false)
        mLiveVolumePopWindow?.dismiss()
    }

    /**
     * Mirrors setMessageWindowVisible, but anchors the window to the settings icon.
     */
    private fun setSettingWindowVisible(visible: Boolean) {
        if (visible) {
            mPopTransParentBgView.beVisible()
            setSettingSelected(visible)
            // Passes the current audio and video flags so the window opens showing them; a null
            // flag counts as off.
            mSettingWindow?.showPop(mSettingIv, userData.userState.isAudioON == true, userData.userState.isVideoON == true)

        } else {
            mPopTransParentBgView.beGone()
            setSettingSelected(visible)
            mSettingWindow?.dismiss()
        }
    }

    fun setChoiceQuestionControlViewVisible(visible: Boolean) {

    }

    /**
     * Showing resets the brush button to "fold" and enables it. Hiding grays and disables it, and
     * makes the container invisible rather than gone, so it keeps its layout space.
     */
    fun setSelectBrushControlViewVisible(visible: Boolean) {
        if (visible) {
            tvActiveSelectBrush.setTextColor(context.getColorExt(R.color.main_color))
            activeSelectBrush.contentDescription = "fold"
            activeSelectBrush.setImageResource(R.drawable.icon_pen_enable)
            activeSelectBrush.isEnabled = true
            brushContainerLayout.beVisible()

        } else {
            tvActiveSelectBrush.setTextColor(context.getColorExt(R.color.color_black4))
            activeSelectBrush.setImageResource(R.drawable.icon_pen_disable)
            activeSelectBrush.isEnabled = false
            brushContainerLayout.beInvisible()
        }
    }

    /**
     * Resets only the fold look; the enabled state and container visibility stay as they are.
     */
    fun setSelectBrushControlViewFold() {
        activeSelectBrush.contentDescription = "fold"
        activeSelectBrush.setImageResource(R.drawable.icon_pen_enable)
        tvActiveSelectBrush.setTextColor(context.getColorExt(R.color.main_color))
    }

    /**
     * This reports the visibility of the fold button view, not of the answering panel itself.
     */
    fun isChoiceQuestionPanelVisible(): Boolean {
        return activeChoiceImageView.isVisible()
    }


    /**
     * Bystanders and bystander parents never get chat. For other roles the window is created on
     * demand so messages are kept even while it is closed.
     */
    fun appendPrivateChatMsg(actionMessage: ActionMessage) {
        if (userData.role == Role.BYSTANDER || userData.role == Role.BYSTANDER_PARENTS) {
            return
        }
        if (mMessageWindow == null) {
            initMessageWindow()
        }

        mMessageWindow?.addPrivateMessage(actionMessage)
        // Checked after the message is added: the red dot shows whenever the window is not on
        // screen and is cleared while it is open.
        if (mMessageWindow != null && mMessageWindow!!.isShown()) {
            mRedPointChat.beGone()
        } else {
            mRedPointChat.beVisible()
        }
    }

    /**
     * Same role rule and red-dot handling as appendPrivateChatMsg, but the message goes to the
     * public list.
     */
    fun appendPublicChatMsg(actionMessage: ActionMessage) {
        if (userData.role == Role.BYSTANDER || userData.role == Role.BYSTANDER_PARENTS) {
            return
        }
        if (mMessageWindow == null) {
            initMessageWindow()
        }

        mMessageWindow?.addPublicMessage(actionMessage)
        if (mMessageWindow != null && mMessageWindow!!.isShown()) {
            mRedPointChat.beGone()
        } else {
            mRedPointChat.beVisible()
        }
    }


    fun onDestroy() {
        mHandUpBtn.onDestroy()
    }

    fun handleUnPick() {
        mHandUpBtn.onHandUnPick()
    }

    /**
     * Bystander roles return early and keep the gray look set in init. Example: with isPlayVideo
     * false and screen-video mode true, capture stays enabled and normal while zoom is disabled
     * and gray.
     */
    fun updateButtons(courseStatus: CourseStatus) {
        if (userData.role == Role.BYSTANDER || userData.role == Role.BYSTANDER_PARENTS) {
            return
        }
        mCaptureIv.isEnabled = !(courseStatus.isPlayVideo)//播放视频时不能截屏
        if(courseStatus.isPlayVideo){
            setCaptureGray()
        }else{
            setCaptureNormal()
        }
        // The enabled flag and the gray-or-normal look are derived from the same condition, so
        // they always agree.
        mViewZoom.isEnabled = !(courseStatus.isPlayVideo || courseStatus.isInScreenVideoMode())//播放视频或视频模式下不可放大
        if(courseStatus.isPlayVideo||courseStatus.isInScreenVideoMode()) {
            setZoomGray()
        }else{
            setZoomNormal()
        }
        // Only STUDENT can raise a hand; supervisors and any other role that got past the early
        // return are grayed here.
        mHandUpBtn.isEnabled = userData.role == Role.STUDENT
        if(userData.role != Role.STUDENT){
            mHandUpBtn.handleGray()
        }else{
            mHandUpBtn.handleNormal()
        }
    }

    /**
     * Creates the window if needed, so the discuss state is stored before the user ever opens
     * chat. Unlike the append methods, there is no role check.
     */
    fun updateDiscussStatus(openDiscuss: Boolean) {
        if (mMessageWindow == null) {
            initMessageWindow()
        }
        Logger.v("updateDiscussStatus openDiscuss：" + openDiscuss)
        mMessageWindow?.changeDiscussStatus(openDiscuss)
    }

    /**
     * A later call with true only updates the flag; it does not reset the warning icon or red
     * label set by an earlier false.
     */
    fun updateSettingStatus(hasPermission: Boolean) {
        if (!hasPermission) {
            mSettingIv.setImageResource(R.drawable.live_class_btn_setting_warning)
            mSettingTv.setTextColor(context.getColorExt(R.color.color_red))
        }
        mHasPermission = hasPermission
    }

    /**
     * Does nothing until the message window exists, so calling it before any chat use has no
     * effect on a window created later.
     */
    fun switchToWebCourseMode() {
        mMessageWindow?.switchToWebCourseMode()
    }
    /**
     * Same role rule and red-dot handling as the other append methods, for messages that arrive as
     * DiscussMsg.
     */
    fun appendPublicChatMsgFromWeb(dm:DiscussMsg) {
        if (userData.role == Role.BYSTANDER || userData.role == Role.BYSTANDER_PARENTS) {
            return
        }
        if (mMessageWindow == null) {
            initMessageWindow()
        }

        mMessageWindow?.addPublicMessageFromWeb(dm)
        if (mMessageWindow != null && mMessageWindow!!.isShown()) {
            mRedPointChat.beGone()
        } else {
            mRedPointChat.beVisible()
        }
    }
}
