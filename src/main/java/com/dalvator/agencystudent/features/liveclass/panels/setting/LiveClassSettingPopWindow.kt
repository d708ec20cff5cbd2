/*
 * Shows the live-class settings panel as a PopupWindow beside an anchor view, where the user can
 * toggle microphone, camera and eye-protection mode, grant missing permissions, see the remaining
 * coin balance and leave the class. The layout is inflated once in init and reused. Each showPop
 * call builds a new PopupWindow, looks the views up again and sets their checked state while
 * listeners are detached. It then attaches role-specific listeners through setOnChangedListener.
 * Accepted toggles reach audioCallback and videoCallback, while refused ones are reset and
 * explained in a dialog or toast, and showPop must run before isShow or dismiss because both read
 * the lateinit popupWindow.
 */
package com.dalvator.agencystudent.features.liveclass.panels.setting

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.extensions.requestPermission
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.myFormatDecimalPlace
import com.dalvator.common.extensions.switch
import com.dalvator.common.extensions.validateActivity
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MySwitchButton

import org.joda.time.Period

/**
 * audioCallback and videoCallback receive the requested on/off state. exitCallback fires from the
 * exit button before the panel closes. dismissCallback is wired to the PopupWindow's own dismiss
 * listener, so it also runs when the popup closes by an outside touch.
 */
class LiveClassSettingPopWindow(val context: Context,
                                val role: Role,
                                private val audioCallback: (isOpen: Boolean) -> Unit,
                                private val videoCallback: (isOpen: Boolean) -> Unit,
                                val exitCallback: () -> Unit,
                                val dismissCallback: () -> Unit) {
    /**
     * Inflated in init with a null parent, so it takes no layout params from a container; showPop
     * measures it unspecified to size the window.
     */
    private val settingRootView: View
    /**
     * Replaced by a new PopupWindow on every showPop; isShow and dismiss read it and throw if
     * showPop has never got past its first check.
     */
    private lateinit var popupWindow: PopupWindow
    /**
     * Offsets for showAsDropDown, recomputed from the measured sizes on each show.
     */
    private var locationX = 0
    private var locationY = 0
    /**
     * Read with !! when the panel is constructed, so LiveClassDataManager.mPermissionManager must
     * already be set or construction throws a NullPointerException.
     */
    private val permissionManager = LiveClassDataManager.mPermissionManager!!

    private var groupLiveClassSettingPermission: Group
    private lateinit var groupLiveClassSettingBluetooth: Group
    private lateinit var switchLiveClassSettingPermissionCamera: SwitchCompat
    private lateinit var switchLiveClassSettingPermissionRecord: SwitchCompat
    private lateinit var audioSwitchCompat: MySwitchButton
    private lateinit var videoSwitchCompat: MySwitchButton
    private lateinit var audioSwitchBluetooth: SwitchCompat
    private lateinit var exitLiveBtn: TextView
    /**
     * Course state read by the student audio listener; the reference is taken once, at
     * construction.
     */
    private val sessionStatus = LiveClassDataManager.mCourseStatus

    private lateinit var tvTime: TextView

    private var groupLiveClassSettingCharge: Group
    private var tvLiveClassLowPriceTips: TextView
    private lateinit var btnCharge: Button

    /**
     * Only the views showPop touches before it binds the rest are looked up here; the others are
     * lateinit and bound inside showPop.
     */
    init {
        settingRootView = LayoutInflater.from(context).inflate(R.layout.live_class_popwindow_setting_panel, null, false)
        groupLiveClassSettingPermission = settingRootView.findViewById(R.id.groupLiveClassSettingPermission)
        groupLiveClassSettingCharge = settingRootView.findViewById(R.id.groupLiveClassSettingCharge)
        tvLiveClassLowPriceTips = settingRootView.findViewById(R.id.tvLiveClassLowPriceTips)
    }

    /**
     * isAudioOpen and isVideoOpen are the caller's current media states; they count toward the
     * switch state only together with the matching permission and a front seat.
     */
    fun showPop(anchorView: View, isAudioOpen: Boolean, isVideoOpen: Boolean) {
        // Nothing is built or shown when validateActivity on the context returns false, which
        // leaves popupWindow uninitialised if this is the first call.
        if (!context.validateActivity()) return

        //如果所有权限都有，就直接隐藏权限设置
        groupLiveClassSettingPermission.visibility = if (permissionManager.allPermissionGranted()) View.GONE else View.VISIBLE

        // The charge group is hidden on every show, while the balance text below is still filled
        // when charging is enabled remotely.
        groupLiveClassSettingCharge.beGone()

        // One text view carries either tip; the low-price tip wins when both course checks are
        // true.
        tvLiveClassLowPriceTips.beVisibleIf(LiveClassDataManager.isLowPrice() || LiveClassDataManager.isImageUserHeadCourse())

        if(LiveClassDataManager.isLowPrice()){
            tvLiveClassLowPriceTips.text = StudentApplication.appContext.getString(R.string.low_price_setting_tip)
        }else if(LiveClassDataManager.isImageUserHeadCourse()){
            tvLiveClassLowPriceTips.text = StudentApplication.appContext.getString(R.string.sp_price_setting_tip)
        }

        if (RemoteConfig.isEnableCharge()) {
            btnCharge = settingRootView.findViewById(R.id.btnCharge)
            // The panel is dismissed first, only when validateActivity passes, and gotoCharge runs
            // in either case.
            btnCharge.setOnClickListener {
                if (context.validateActivity()) dismiss()
                LiveClassBehaviorManager.gotoCharge()
            }
            tvTime = settingRootView.findViewById(R.id.tvTimeTotal)
            // mLastBalance is treated as seconds and truncated to whole minutes by Joda-Time, e.g.
            // a balance of 125 gives 2 minutes and 59 gives 0.
            val min = Period.seconds(
                LiveClassDataManager.mLastBalance.toInt()
            ).toStandardMinutes().minutes
            // mCourseEntity is read with !!, so it must be set whenever remote charging is
            // enabled.
            val coinPreSecond = LiveClassDataManager.mCourseEntity!!.getCoinPreSecond()
            val buffer = StringBuffer()
            // Both branches show mLastBalance * coinPreSecond / 100 to two decimal places, e.g. a
            // balance of 300 with coinPreSecond 50 shows 150. The high-contact-price variant
            // labels the amount as recharged coins and notes that bonus coins do not count toward
            // this course.
            if (LiveClassDataManager.mCourseEntity!!.isHighContactPriceCourse()) {
                buffer.append(
                    "当前剩余充值金币" + (LiveClassDataManager.mLastBalance * coinPreSecond / 100).myFormatDecimalPlace(2) + "金币(赠币无法参与该课程计费)"
                )
            } else {
                buffer.append(
                    "当前剩余金币" + (LiveClassDataManager.mLastBalance * coinPreSecond / 100).myFormatDecimalPlace(
                        2
                    ) + "金币"
                )
            }
            // Appends how many minutes the balance is expected to cover.
            buffer.append("，预计支持课程" + min + "分钟")

            // Only a negative balance adds the reminder to recharge soon; a zero balance does not.
            if (LiveClassDataManager.mLastBalance < 0) {
                buffer.append(",为了避免影响正常上课，请尽快充值。")
            }
            tvTime.text = buffer.toString()
        }

        // Measuring with UNSPECIFIED gives the panel's natural size, which the offsets need before
        // the window exists.
        settingRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = settingRootView.measuredWidth
        val height = settingRootView.measuredHeight

        // showAsDropDown aligns the popup's left edge with the anchor's by default, so an x offset
        // of -width puts the panel just left of the anchor; the show call moves it 8dp further.
        locationX = -width
        // Centres the panel vertically on the anchor. A drop-down starts at the anchor's bottom,
        // so for an anchor 100 high and a panel 400 high the offset is -250. The panel then spans
        // from 150 above the anchor's top to 250 below it, and its middle at 50 matches the
        // anchor's.
        locationY = -(anchorView.height + height) / 2

        // Width is fixed to the measured width while height wraps content.
        popupWindow = PopupWindow(settingRootView, width, WindowManager.LayoutParams.WRAP_CONTENT)
        // A focusable popup with a background set and outside touch enabled closes on a touch
        // outside it or on back, which fires the dismiss listener set below.
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        groupLiveClassSettingPermission = settingRootView.findViewById(R.id.groupLiveClassSettingPermission)
        groupLiveClassSettingBluetooth = settingRootView.findViewById(R.id.groupLiveClassSettingBluetooth)
        audioSwitchCompat = settingRootView.findViewById(R.id.audioSwitchCompat)
        videoSwitchCompat = settingRootView.findViewById(R.id.videoSwitchCompat)
        switchLiveClassSettingPermissionCamera = settingRootView.findViewById(R.id.switchLiveClassSettingPermissionCamera)
        audioSwitchBluetooth = settingRootView.findViewById(R.id.audioSwitchBluetooth)
        switchLiveClassSettingPermissionRecord = settingRootView.findViewById(R.id.switchLiveClassSettingPermissionRecord)
        exitLiveBtn = settingRootView.findViewById(R.id.exitLiveBtn)

        // The exit callback runs before the panel is closed, and it still runs when
        // validateActivity fails and the panel stays open.
        exitLiveBtn.setOnClickListener {
            exitCallback.invoke()
            if (context.validateActivity()) dismiss()
        }
        // Only students can use the audio switch; video is also disabled for low-price and
        // image-user-head courses.
        audioSwitchCompat.isEnabled = role == Role.STUDENT
        videoSwitchCompat.isEnabled =
            role == Role.STUDENT && !LiveClassDataManager.isLowPrice() && !LiveClassDataManager.isImageUserHeadCourse()

        // The Bluetooth group is hidden on every show.
        groupLiveClassSettingBluetooth.visibility = View.GONE

        //设置PopupWindow窗口关闭监听
        popupWindow.setOnDismissListener {
            dismissCallback.invoke()
        }
        // Listeners are detached before the switches are set from state, so setting the initial
        // position does not trigger the callbacks, dialogs or KV writes that setOnChangedListener
        // attaches; the views are reused and may still hold listeners from an earlier show.
        audioSwitchBluetooth.setOnCheckedChangeListener(null)
        audioSwitchCompat.setOnCheckedChangeListener(null)
        videoSwitchCompat.setOnCheckedChangeListener(null)
        // The checked value comes from switch given the same role and course condition that
        // enables the switch, then the permission, front-seat and open state, then false.
        videoSwitchCompat.setChecked(
            switch(
                role == Role.STUDENT
                        && !LiveClassDataManager.isLowPrice()
                        && !LiveClassDataManager.isImageUserHeadCourse(),
                permissionManager.hasCameraPermission() && LiveClassDataManager.checkSelfInFrontSeat() && isVideoOpen,
                false
            )
        )

        audioSwitchCompat.setChecked(
            switch(
                role == Role.STUDENT,
                permissionManager.hasRecordAudioPermission() && LiveClassDataManager.checkSelfInFrontSeat() && isAudioOpen,
                false
            )
        )
        // Eye-protection mode is read from KV under "eye_protection_mode" with false as default;
        // the listener set next writes the same key.
        audioSwitchBluetooth.setChecked(KV.get("eye_protection_mode", false))
        // Must follow the setChecked calls above, or setting the initial state would fire the new
        // listeners.
        setOnChangedListener()

        // Subtracting 8dp moves the panel further left, leaving a gap between it and the anchor.
        popupWindow.showAsDropDown(anchorView, locationX - DisplayUtils.dp2px(context, 8F), locationY)

        // A granted permission leaves its switch on and disabled. A missing one leaves it off and
        // enabled, with a listener that closes the panel first. The listener then opens the system
        // settings page when the permission is marked always denied, and otherwise asks again
        // through requestPermission.
        switchLiveClassSettingPermissionCamera.setOnCheckedChangeListener(null)
        if (permissionManager.hasCameraPermission()) {
            switchLiveClassSettingPermissionCamera.isChecked = true
            switchLiveClassSettingPermissionCamera.isEnabled = false
        } else {
            switchLiveClassSettingPermissionCamera.isChecked = false
            switchLiveClassSettingPermissionCamera.isEnabled = true
            switchLiveClassSettingPermissionCamera.setOnCheckedChangeListener { _, _ ->
                if (context.validateActivity()) dismiss()
                if (permissionManager.alwaysDeniedCameraPermission()) {
                    permissionManager.openSystemPermissionSetting()
                } else {
                    context.requestPermission()
                }
            }
        }

        // Same pattern for the record-audio permission, with its own always-denied check.
        switchLiveClassSettingPermissionRecord.setOnCheckedChangeListener(null)
        if (permissionManager.hasRecordAudioPermission()) {
            switchLiveClassSettingPermissionRecord.isChecked = true
            switchLiveClassSettingPermissionRecord.isEnabled = false
        } else {
            switchLiveClassSettingPermissionRecord.isChecked = false
            switchLiveClassSettingPermissionRecord.isEnabled = true
            switchLiveClassSettingPermissionRecord.setOnCheckedChangeListener { _, _ ->
                if (context.validateActivity()) dismiss()
                if (permissionManager.alwaysDeniedRecordAudioPermission()) {
                    permissionManager.openSystemPermissionSetting()
                } else {
                    context.requestPermission()
                }
            }
        }
    }

    /**
     * Turns switch changes into callbacks or refusals according to role and seat; showPop calls it
     * only after the initial checked states are set.
     */
    private fun setOnChangedListener() {
        // Each eye-protection change is stored in KV and applied through LiveClassBehaviorManager,
        // whatever the role.
        audioSwitchBluetooth.setOnCheckedChangeListener { _, isChecked ->
            KV.set("eye_protection_mode", isChecked)
            LiveClassBehaviorManager.changeEyeProtectionMode(isChecked)
        }
        // Roles other than student, bystander and supervise get no audio or video listeners.
        when (role) {
            Role.STUDENT -> {
                // Seat state is read once, when the listeners are attached, so a student who gains
                // a front seat while the panel is open keeps the refusal listeners until the next
                // showPop.
                if (!LiveClassDataManager.checkSelfInFrontSeat()) {
                    // 麦位没有抱上，则改变UI，提示
                    audioSwitchCompat.setOnCheckedChangeListener { _, _ ->
                        audioSwitchCompat.isChecked = false
                        showIKnowDialog("由于当前你没有在互动区，因此无法打开音频。")
                    }
                    videoSwitchCompat.setOnCheckedChangeListener { _, _ ->
                        videoSwitchCompat.isChecked = false
                        showIKnowDialog("由于当前你没有在互动区，因此无法打开视频。")
                    }
                } else {
                    // Audio changes reach audioCallback only while free speech is on and the
                    // course is playing neither video nor audio. Otherwise the switch is set to
                    // the opposite of the requested state, and a message says the teacher has
                    // taken back voice control, worded for turning on or for turning off.
                    audioSwitchCompat.setOnCheckedChangeListener { _, isChecked ->
                        if (sessionStatus.freeSpeechStatus && !sessionStatus.isPlayVideo && !sessionStatus.isPlayAudio) {
                            audioCallback.invoke(isChecked)
                        } else {
                            audioSwitchCompat.isChecked = !isChecked
                            if (isChecked) {
                                showIKnowDialog("当前老师收回语音控制权限，你可以通过举手和私信和老师进行互动。")
                            } else {
                                showIKnowDialog("当前老师收回语音控制权限，你不能关闭自己的音频。")
                            }
                        }
                    }

                    // Video changes go to videoCallback unless the course is low-price or
                    // image-user-head. For those courses the switch is set back, and a message
                    // appears only when turning on was attempted.
                    videoSwitchCompat.setOnCheckedChangeListener { _, isChecked ->
                        if (LiveClassDataManager.isLowPrice() || LiveClassDataManager.isImageUserHeadCourse()) {
                            videoSwitchCompat.isChecked = !isChecked
                            if (isChecked) {
                                showIKnowDialog("当前课程是极速模式，你不能打开自己的视频。")
                            }
                        } else {
                            videoCallback(isChecked)
                        }
                    }
                }
            }
            // Bystanders get a toast with the audit tip, and their switches are forced off on any
            // change.
            Role.BYSTANDER -> {
                audioSwitchCompat.setOnCheckedChangeListener { _, _ ->
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.audit_tip),
                        Toast.LENGTH_SHORT
                    ).show()
                    audioSwitchCompat.isChecked = false
                }
                videoSwitchCompat.setOnCheckedChangeListener { _, _ ->
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.audit_tip),
                        Toast.LENGTH_SHORT
                    ).show()
                    videoSwitchCompat.isChecked = false
                }
            }

            // Supervisors get a fixed toast saying the supervising role cannot take part, and
            // their switches are forced off.
            Role.SUPERVISE -> {
                audioSwitchCompat.setOnCheckedChangeListener { _, _ ->
                    Toast.makeText(
                        context,
                        "监课身份无法参与课堂互动",
                        Toast.LENGTH_SHORT
                    ).show()
                    audioSwitchCompat.isChecked = false
                }
                videoSwitchCompat.setOnCheckedChangeListener { _, _ ->
                    Toast.makeText(
                        context,
                        "监课身份无法参与课堂互动",
                        Toast.LENGTH_SHORT
                    ).show()
                    videoSwitchCompat.isChecked = false
                }
            }
            else -> {
            }
        }
    }


    /**
     * 判断是否显示
     */
    fun isShow(): Boolean {
        // Throws if showPop has never created the window.
        return popupWindow.isShowing
    }

    /**
     * Listeners are cleared in every case, but the window is closed only when validateActivity
     * passes. Closing by an outside touch bypasses this method, so the listeners stay attached
     * until the next showPop clears them.
     */
    fun dismiss() {
        audioSwitchBluetooth.setOnCheckedChangeListener(null)
        audioSwitchCompat.setOnCheckedChangeListener(null)
        videoSwitchCompat.setOnCheckedChangeListener(null)
        switchLiveClassSettingPermissionRecord.setOnCheckedChangeListener(null)
        switchLiveClassSettingPermissionCamera.setOnCheckedChangeListener(null)
        if (context.validateActivity()) popupWindow.dismiss()
    }

    /**
     * Builds a SingleButtonDialog with an empty title, the message and an acknowledgement button,
     * only when the context is an Activity; any other context gets nothing.
     */
    private fun showIKnowDialog(msg: String) {
        if(context is Activity){
            SingleButtonDialog(context, "", msg, "我知道了")
        }
    }
}
