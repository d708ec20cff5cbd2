/*
 * Routes classroom control messages and local upload results to the on-screen panels of a live
 * class. The constructor builds each panel from views looked up by id in the two containers.
 * update() then sends each SuperActionControl subtype to its own handler. The public update and
 * upload methods work the same way: they refresh stored homework through
 * LiveClassHomeworkDataManger and then redraw the homework or question view. State shared across
 * calls is the lazily created random pick window, randomStatus, isFirstUpdateSetting and the
 * hand-up hint view. The init block wires side bar and panel callbacks once, and onDestroy must
 * run reset before the side bar is torn down.
 */
package com.dalvator.agencystudent.features.liveclass.panels

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.ActionMessage
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.bean.liveclass.SuperActionControl
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOfAnsweringMachine
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOfRandom
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOnlineWork
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlReward
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.panels.brush.LiveClassBrushToolsPanel
import com.dalvator.agencystudent.features.liveclass.panels.choice.LiveClassChoiceQuestionPanel
import com.dalvator.agencystudent.features.liveclass.panels.control.LiveClassSideBar
import com.dalvator.agencystudent.features.liveclass.panels.countdown.LiveClassCountDownPanel
import com.dalvator.agencystudent.features.liveclass.panels.homework.LiveClassHomeworkBrowserPanel
import com.dalvator.agencystudent.features.liveclass.panels.homework.LiveClassHomeworkDataManger
import com.dalvator.agencystudent.features.liveclass.panels.permission.LiveClassNoPermissionPanel
import com.dalvator.agencystudent.features.liveclass.panels.random.LiveClassRandomPickWindow
import com.dalvator.agencystudent.features.liveclass.panels.rocket.LiveClassRocketAnimationPanel
import com.dalvator.agencystudent.features.liveclass.panels.rocket.SCRewardLayout
import com.dalvator.agencystudent.features.liveclass.panels.statusbar.LiveClassStatusBar
import com.dalvator.agencystudent.features.liveclass.views.LiveClassHomeworkView
import com.dalvator.agencystudent.features.liveclass.views.LiveClassQuestionView
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.lahm.library.EasyProtectorLib

import cn.renrezo.android.ktx.core.view.setPaddingHorizontal
import cn.renrezo.android.ktx.core.view.setPaddingVertical

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 直播课面板管理器，负责各面板（倒计时、作业、答题器、奖励、画笔、随机点名、权限提示等）的显示、隐藏与更新
 */
class LiveClassPanelManager(
    val context: Context,
    val userData: LiveClassUserData,
    maxVolume: Int,
    mPanelContainer: RelativeLayout,
    val mCanvasAreaPanelContainer: RelativeLayout,
    mControlLayout: View,
    statusBar: LiveClassStatusBar,
    val questionRelativeLayout: LiveClassQuestionView,
    val homeworkRelativeLayout: LiveClassHomeworkView
) {
    /**
     * The count-down, homework browser and choice question panels come from views in
     * mPanelContainer, while the rocket and brush panels below come from
     * mCanvasAreaPanelContainer. All lookups run during construction, so these ids must already
     * exist in those containers.
     */
    private val mCountDownPanel: LiveClassCountDownPanel =
        LiveClassCountDownPanel(mPanelContainer.findViewById(R.id.countDownPanelStub))
    private val mHomeworkBrowserPanel: LiveClassHomeworkBrowserPanel =
        LiveClassHomeworkBrowserPanel(mPanelContainer.findViewById(R.id.homeworkBrowserPanelStub))
    private val mChoiceQuestionPanel: LiveClassChoiceQuestionPanel =
        LiveClassChoiceQuestionPanel(mPanelContainer.findViewById(R.id.choiceQuestionPanelStub))
    private val mRocketPanel: LiveClassRocketAnimationPanel =
        LiveClassRocketAnimationPanel(mCanvasAreaPanelContainer.findViewById(R.id.rocketPanelStub))
    private val mBrushToolsPanel: LiveClassBrushToolsPanel =
        LiveClassBrushToolsPanel(mCanvasAreaPanelContainer.findViewById(R.id.brushToolsPanelStub))
    /**
     * The side bar receives the same popTransParentBgView that mRootView holds below.
     */
    private val mSideBar: LiveClassSideBar = LiveClassSideBar(
        context,
        maxVolume,
        mControlLayout,
        userData,
        mPanelContainer.findViewById(R.id.popTransParentBgView)
    )
    private val mStatusBar: LiveClassStatusBar = statusBar
    /**
     * Anchor view the random pick window pops up over in the SETUP case.
     */
    private val mRootView: View = mPanelContainer.findViewById(R.id.popTransParentBgView)
    /**
     * Created lazily by initRandomPopWindow and set back to null by reset only when it was
     * showing.
     */
    private var liveRandomPickWindow: LiveClassRandomPickWindow? = null
    /**
     * Last random state received through update. It can be read from outside but is only written
     * by updateRandom, and it starts as CLOSE.
     */
    var randomStatus = SuperActionControlOfRandom.RANDOM.CLOSE
        private set
    private val mNoPermissionPanel =
        LiveClassNoPermissionPanel(mPanelContainer.findViewById(R.id.noPermissionPanelStub))
    /**
     * Becomes false once the user taps the setting button. After that, a false status in
     * updatePermissionStatus no longer shows the no-permission panel.
     */
    private var isFirstUpdateSetting = true
    /**
     * Non-null only while the hand-up hint is attached, which keeps repeated taps from adding a
     * second hint.
     */
    private var mHandUpTipTextView: TextView? = null

    /**
     * Every random state branch calls this first so the window exists before use. A window kept
     * from earlier is reused, not replaced.
     */
    private fun initRandomPopWindow() {
        if (liveRandomPickWindow == null) {
            liveRandomPickWindow = LiveClassRandomPickWindow(context)
        }
    }

    /**
     * Dismisses the random pick window if it is showing and drops it, so the next random message
     * builds a fresh one. A window that is not showing is kept.
     */
    fun reset() {
        liveRandomPickWindow?.let {
            if (it.isShow()) {
                it.dismiss()
                liveRandomPickWindow = null
            }
        }
    }

    /**
     * Returns at once for BYSTANDER_PARENTS. Otherwise each subtype check is independent, so an
     * object matching several types would reach every matching handler in the order listed.
     */
    fun update(superActionControl: SuperActionControl) {
        if (userData.role == Role.BYSTANDER_PARENTS) return
        if (superActionControl is SuperActionControlOfAnsweringMachine) {
            updateAnsweringMachine(superActionControl)
        }
        if (superActionControl is SuperActionControlOnlineWork) {
            updateHomeworkPanel(superActionControl)
        }
        if (superActionControl is SuperActionControlReward) {
            updateRocketPanel(superActionControl)
        }
        if (superActionControl is SuperActionControlOfRandom) {
            updateRandom(superActionControl)
        }
    }

    /**
     * Reads the current user from LiveClassDataManager rather than taking a parameter. Brush tools
     * follow isWritingEnabled, with a null flag counting as false, except for BYSTANDER, who never
     * gets them. Being on stage makes the side bar drop its pick state.
     */
    fun updateByUserState() {
        val myUserData = LiveClassDataManager.getMyUserData()
        if (myUserData.role != Role.BYSTANDER) {
            brushToolsPanelVisible(
                myUserData.userState.isWritingEnabled == true
            )
        } else {
            brushToolsPanelVisible(false)
        }
        if (myUserData.userState.isOnStage == true) {
            mSideBar.handleUnPick()
        }
    }

    /**
     * Passes the shared course status to the side bar so it can refresh its buttons.
     */
    fun updateByCourseStatus() {
        val mCourseStatus = LiveClassDataManager.mCourseStatus
        mSideBar.updateButtons(mCourseStatus)
    }

    /**
     * First removes any SCRewardLayout left in the canvas container. It then plays a new reward
     * layout for reward types 2 and 3, or shows the rocket panel with the user's name for every
     * other type.
     */
    private fun updateRocketPanel(superActionControl: SuperActionControlReward) {
        if (mCanvasAreaPanelContainer.childCount > 0) {
            for (i in 0 until mCanvasAreaPanelContainer.childCount) {
                if (mCanvasAreaPanelContainer.getChildAt(i) is SCRewardLayout) {
                    mCanvasAreaPanelContainer.removeView(mCanvasAreaPanelContainer.getChildAt(i))
                }
            }
        }
        if (superActionControl.rewardType == 2 || superActionControl.rewardType == 3) {
            // The name is looked up by user id at the moment of display.
            val windowName = LiveClassDataManager.getUserNameByUid(superActionControl.userID)
            val scRewardLayout = SCRewardLayout(mCanvasAreaPanelContainer.context)
            mCanvasAreaPanelContainer.addView(scRewardLayout)
            scRewardLayout.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            // The completion lambda removes this layout from the container, so each reward layout
            // detaches itself once shown.
            scRewardLayout.show(
                superActionControl.rewardType,
                windowName,
                {
                    mCanvasAreaPanelContainer.removeView(scRewardLayout)
                }
            )
        } else {
            val windowName = LiveClassDataManager.getUserNameByUid(superActionControl.userID)
            // The rocket text is the user's name followed by a fixed message.
            mRocketPanel.showRocketPanel("$windowName 同学获得火箭一个")
        }
    }

    /**
     * The state is stored in randomStatus before any branch runs, so it changes even for the
     * states handled by the empty else branch.
     */
    private fun updateRandom(superActionControlOfRandom: SuperActionControlOfRandom) {
        randomStatus = superActionControlOfRandom.randomState
        when (superActionControlOfRandom.randomState) {
            SuperActionControlOfRandom.RANDOM.ROLL -> {
                initRandomPopWindow()
                // Builds the roll list by replacing each user id with its nickname from the user
                // map when one exists, otherwise keeping the raw id. For example, ids [a, b] with
                // only a known as "Li" give ["Li", "b"]. A null userIDs gives an empty list.
                val list = mutableListOf<String>()
                superActionControlOfRandom.userIDs?.forEach {
                    val mUserId = it
                    var cardInfoBaseInfo = it
                    LiveClassDataManager.getUserMap()[mUserId]?.userNickName?.let {
                        cardInfoBaseInfo = it
                    }
                    list.add(cardInfoBaseInfo)
                }
                liveRandomPickWindow?.startRandom(list)
            }
            SuperActionControlOfRandom.RANDOM.PICK -> {
                initRandomPopWindow()
                // Picks only when the picked id is in the user map. An unknown id leaves the
                // window unchanged.
                if (LiveClassDataManager.getUserMap().containsKey(superActionControlOfRandom.userIDPicked)) {
                    val baseInfo =
                        LiveClassDataManager.getUserMap()[superActionControlOfRandom.userIDPicked]
                    liveRandomPickWindow?.pickOne(baseInfo!!.userNickName, baseInfo.userIconImageUrl)
                }
            }
            SuperActionControlOfRandom.RANDOM.SETUP -> {
                initRandomPopWindow()
                liveRandomPickWindow?.showPop(mRootView)
            }
            // COMPLETE and UNPICK only make sure the window exists and change nothing on screen.
            SuperActionControlOfRandom.RANDOM.COMPLETE -> {
                initRandomPopWindow()
            }
            SuperActionControlOfRandom.RANDOM.UNPICK -> {
                initRandomPopWindow()
            }
            // EXIT dismisses the window but keeps the instance, so a later SETUP reuses it.
            SuperActionControlOfRandom.RANDOM.EXIT -> {
                initRandomPopWindow()
                liveRandomPickWindow?.dismiss()
            }
            else -> {
            }
        }
    }

    /**
     * An isOnAnsweringMachine of 0 closes everything, and any other value keeps the side bar
     * control visible. The panel opens only for a machine id it is not already showing, and only
     * while the side bar reports it not visible. A value of 3 with the same machine and a visible
     * panel only refreshes the timer.
     */
    private fun updateAnsweringMachine(superActionControlOfAnsweringMachine: SuperActionControlOfAnsweringMachine) {
        if (superActionControlOfAnsweringMachine.isOnAnsweringMachine != 0) {
            if (!mChoiceQuestionPanel.isSameMachine(superActionControlOfAnsweringMachine.machineID) && !mSideBar.isChoiceQuestionPanelVisible()) {
                mChoiceQuestionPanel.show(
                    superActionControlOfAnsweringMachine.machineID,
                    superActionControlOfAnsweringMachine.choicesNum,
                    superActionControlOfAnsweringMachine.isOnAnsweringMachine,
                    superActionControlOfAnsweringMachine.answerNum,
                    superActionControlOfAnsweringMachine.answerAlarmClockTime
                )
            } else if (superActionControlOfAnsweringMachine.isOnAnsweringMachine == 3
                && mChoiceQuestionPanel.isSameMachine(superActionControlOfAnsweringMachine.machineID)
                && mSideBar.isChoiceQuestionPanelVisible()
            ) {
                mChoiceQuestionPanel.updateTime(superActionControlOfAnsweringMachine.answerAlarmClockTime)
            }
            mSideBar.setChoiceQuestionControlViewVisible(true)
        } else {
            // The side bar control is hidden first, then the panel is finished and hidden.
            mSideBar.setChoiceQuestionControlViewVisible(false)
            mChoiceQuestionPanel.finishQuestionPanel()
            mChoiceQuestionPanel.hide()
        }
    }

    /**
     * States not listed here fall to the empty else branch and do nothing.
     */
    private fun updateHomeworkPanel(superActionControlOnlineWork: SuperActionControlOnlineWork) {
        when (superActionControlOnlineWork.onlineState) {
            // REDO changes only the tip text and colour and leaves the stored homework untouched.
            SuperActionControlOnlineWork.ONLINEWORK.REDO -> {
                homeworkRelativeLayout.updateTip(context.getStringExt(R.string.homework_redo))
                homeworkRelativeLayout.setTipColor(context.getColorExt(R.color.color_red))
            }
            SuperActionControlOnlineWork.ONLINEWORK.JUDGE -> {
                var resultTip: String
                // A judgeScore of 1 gives the good tip in black. Any other value, null included,
                // gives the error tip in red, and a null score is stored as 0.
                if (superActionControlOnlineWork.judgeScore == 1) {
                    resultTip = context.getStringExt(R.string.homework_submitted_good)
                    homeworkRelativeLayout.setTipColor(context.getColorExt(R.color.color_black1))
                } else {
                    resultTip = context.getStringExt(R.string.homework_submitted_error)
                    homeworkRelativeLayout.setTipColor(context.getColorExt(R.color.color_red))
                }
                LiveClassHomeworkDataManger.updateHomework(
                    superActionControlOnlineWork.onlineWorkID,
                    superActionControlOnlineWork.judgeScore ?: 0,
                    true
                )
                homeworkRelativeLayout.updateTip(resultTip)
                homeworkRelativeLayout.showRedPoint(true)
            }
            SuperActionControlOnlineWork.ONLINEWORK.RELOAD -> {
                // RELOAD stores the url for this id, using an empty string when it is null. It
                // then shows the homework view again with the stored record and a mark tip.
                LiveClassHomeworkDataManger.updateHomework(
                    superActionControlOnlineWork.onlineWorkID,
                    superActionControlOnlineWork.url ?: "", true
                )
                homeworkRelativeLayout.show(
                    LiveClassHomeworkDataManger.getHomework(superActionControlOnlineWork.onlineWorkID))
                homeworkRelativeLayout.updateTip(
                    context.getStringExt(R.string.homework_submitted_mark))
                homeworkRelativeLayout.setTipColor(context.getColorExt(R.color.color_black1))
                homeworkRelativeLayout.showRedPoint(true)
            }
            SuperActionControlOnlineWork.ONLINEWORK.SUBMIT_FAIL -> {
                homeworkRelativeLayout.uploadFailure()
            }
            // SUBMIT_LOCAL and SUBMIT_SUCC repeat what addHomework and uploadHomeworkSuccess do
            // below, using an empty string when url is null.
            SuperActionControlOnlineWork.ONLINEWORK.SUBMIT_LOCAL -> {
                val homework = LiveClassHomeworkDataManger.addHomework(
                    superActionControlOnlineWork.onlineWorkID,
                    superActionControlOnlineWork.url ?: ""
                )
                homeworkRelativeLayout.upload(homework)
            }
            SuperActionControlOnlineWork.ONLINEWORK.SUBMIT_SUCC -> {
                val homework = LiveClassHomeworkDataManger.updateHomework(
                    superActionControlOnlineWork.onlineWorkID,
                    superActionControlOnlineWork.url ?: "", false
                )
                homeworkRelativeLayout.uploadSuccess(homework)
            }
            SuperActionControlOnlineWork.ONLINEWORK.START -> {
                // START ignores a homework already on display, so a repeated START does not
                // restart the count-down. Otherwise it first hides the single-user question view
                // so only one answer view shows, then opens the homework and starts the
                // count-down.
                if (!homeworkRelativeLayout.isSameHomework(superActionControlOnlineWork.onlineWorkID)) {
                    hideSingleUserPictureAnswer()
                    homeworkRelativeLayout.show(
                        LiveClassHomeworkDataManger.getHomework(
                            superActionControlOnlineWork.onlineWorkID
                        )
                    )
                    // Slot 1 is the same id that hidePictureAnswerHomework passes to
                    // hideCountDown, so starting and hiding stay paired.
                    mStatusBar.startCountDown(1, "课堂练习", superActionControlOnlineWork.onlineRemainTime)
                }
            }
            SuperActionControlOnlineWork.ONLINEWORK.END -> {
                hidePictureAnswerHomework()
            }
            else -> {
            }
        }
    }

    /**
     * Hides the homework view and its status bar count-down together. It runs on END and before
     * the question view opens.
     */
    private fun hidePictureAnswerHomework() {
        homeworkRelativeLayout.hide()
        mStatusBar.hideCountDown(1)
    }

    /**
     * Local upload results go through the same data manager calls as the remote SUBMIT_* messages,
     * so the view ends in the same state either way.
     */
    fun uploadHomeworkSuccess(homeworkId: String, imageUrl: String) {
        val homework = LiveClassHomeworkDataManger.updateHomework(homeworkId, imageUrl, false)
        homeworkRelativeLayout.uploadSuccess(homework)
    }

    fun uploadHomeworkFailure() {
        homeworkRelativeLayout.uploadFailure()
    }

    fun addHomework(homeworkId: String, imageUrl: String) {
        val homework = LiveClassHomeworkDataManger.addHomework(homeworkId, imageUrl)
        homeworkRelativeLayout.upload(homework)
    }

    private fun hideSingleUserPictureAnswer() {
        questionRelativeLayout.hide()
    }

    /**
     * The question view opens only for an id that is non-empty and not "0"; the default empty
     * string and "0" both hide it. Opening it first hides the homework view and its count-down.
     */
    fun updateQuestionPanel(studentPostMaterialActionID: String = "") {
        if (studentPostMaterialActionID.isNotEmpty() && studentPostMaterialActionID != "0") {
            hidePictureAnswerHomework()
            questionRelativeLayout.show(null)
        } else {
            hideSingleUserPictureAnswer()
        }
    }

    /**
     * Question answers share LiveClassHomeworkDataManger storage with homework, keyed by answerId.
     */
    fun addQuestion(answerId: String, imageUrl: String) {
        val items = LiveClassHomeworkDataManger.addHomework(answerId, imageUrl)
        questionRelativeLayout.upload(items)
    }

    fun uploadQuestionSuccess(answerId: String, imageUrl: String) {
        val items = LiveClassHomeworkDataManger.updateHomework(answerId, imageUrl, false)
        questionRelativeLayout.uploadSuccess(items)
    }

    fun uploadQuestionFailure() {
        questionRelativeLayout.uploadFailure()
    }

    /**
     * Runs from the status bar count-down end callback and does nothing when the panel is not
     * shown.
     */
    private fun finishChoiceQuestionPanel() {
        if (mChoiceQuestionPanel.isShown()) {
            mChoiceQuestionPanel.finishQuestionPanel()
        }
    }

    /**
     * The side bar brush control and the panel change together, and only when visibility actually
     * changes, so repeated calls with the same value do nothing.
     */
    private fun brushToolsPanelVisible(enabled: Boolean) {
        if (enabled) {
            if (!mBrushToolsPanel.isShown()) {
                mSideBar.setSelectBrushControlViewVisible(true)
                mBrushToolsPanel.show()
            }
        } else {
            if (mBrushToolsPanel.isShown()) {
                mSideBar.setSelectBrushControlViewVisible(false)
                mBrushToolsPanel.hide()
            }
        }
    }

    fun appendPrivateChatMsg(actionMessage: ActionMessage) {
        mSideBar.appendPrivateChatMsg(actionMessage)
    }

    fun appendPublicChatMsg(actionMessage: ActionMessage) {
        mSideBar.appendPublicChatMsg(actionMessage)
    }

    /**
     * reset runs before the side bar is destroyed, so a showing random window is dismissed first.
     */
    fun onDestroy() {
        reset()
        mSideBar.onDestroy()
    }

    fun updatePageNumIndicator(pageNumStr: String) {
        mSideBar.updatePageNumIndicator(pageNumStr)
    }

    /**
     * Reads isOpenDiscuss from the shared course status each time it is called.
     */
    fun updateDiscussStatus() {
        mSideBar.updateDiscussStatus(LiveClassDataManager.mCourseStatus.isOpenDiscuss)
    }

    fun updateErrorTips(errorTip: String = "") {
        mStatusBar.showErrorInfo(errorTip)
    }

    /**
     * The side bar setting status is updated first in every case. On an emulator the panel is
     * hidden and nothing else is checked. Otherwise true hides the panel, and false shows it only
     * until the user has tapped setting once.
     */
    fun updatePermissionStatus(status: Boolean) {
        mSideBar.updateSettingStatus(status)
        // 模拟器不做权限管理
        if (EasyProtectorLib.checkIsRunningInEmulator(context) {}) {
            if (mNoPermissionPanel.isShown()) {
                mNoPermissionPanel.hide()
            }
            return
        }
        if (status) {
            if (mNoPermissionPanel.isShown()) {
                mNoPermissionPanel.hide()
            }
        } else {
            if (!mNoPermissionPanel.isShown() && isFirstUpdateSetting) {
                mNoPermissionPanel.show()
            }
        }
    }

    /**
     * State 0 hides the panel, and 1 or 2 show it and pass every value through. Any other state
     * leaves the panel as it is, and the time, style and title values are used only for states 1
     * and 2.
     */
    fun updateCountdown(currentTime: Int,state: Int, style: Int, totalTime: Int, titleStr: String) {
        when (state) {
            0 -> {
                mCountDownPanel.hide()
            }
            1, 2 -> {
                mCountDownPanel.show()
                mCountDownPanel.setTime(currentTime,state, style, totalTime, titleStr)
            }
            else -> {
            }
        }
    }

    fun switchToWebCourseMode() {
        mSideBar.switchToWebCourseMode()
    }

    /**
     * Wires callbacks once at construction. Some side bar taps become InternalEvent objects with
     * fixed event types sent to LiveClassBehaviorManager, and others open or toggle panels held
     * here.
     */
    init {
        mStatusBar.setCountDownEndCallback {
            finishChoiceQuestionPanel()
        }
        mSideBar.setOnScreenShotBtnClick {
            val event = InternalEvent()
            event.eventType = 3
            LiveClassBehaviorManager.receiveInternalEvent(event)
        }
        mSideBar.setZoomClickCallback {
            val event = InternalEvent()
            event.eventType = 4
            LiveClassBehaviorManager.receiveInternalEvent(event)
        }
        // Closes the side bar message window before opening the browser at the tapped index.
        mSideBar.setOnHomeworkListItemClick { index, urls ->
            mSideBar.setMessageWindowVisible(false)
            mHomeworkBrowserPanel.show(index, urls)
        }
        // The hint is created only when none is attached. It is placed at the parent's end, 15 dp
        // below the top of the hand-up button, and brought to the front of the canvas container.
        mSideBar.setHandsUpClick {
            if (mHandUpTipTextView == null) {
                val param = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val cityTips = mSideBar.getHandUpTop() + DisplayUtils.dp2px(context, 15F)
                mHandUpTipTextView = TextView(context)
                mHandUpTipTextView?.setBackgroundResource(R.drawable.bg_white_radius_15)
                param.addRule(RelativeLayout.ALIGN_PARENT_END)
                param.topMargin = cityTips
                mHandUpTipTextView?.text = "长按3秒才能完成举手"
                mHandUpTipTextView?.setTextColor(context.getColorExt(R.color.red_f5222d))
                mHandUpTipTextView?.setPaddingHorizontal(DisplayUtils.dp2px(context, 10F))
                mHandUpTipTextView?.setPaddingVertical(DisplayUtils.dp2px(context, 2F))
                mHandUpTipTextView?.textSize = 12F
                mCanvasAreaPanelContainer.addView(mHandUpTipTextView, param)
                mHandUpTipTextView?.bringToFront()

                // Six steps of 500 ms swap the hand-up image: steps 0, 2 and 4 show
                // control_bar_hand_up, and steps 1, 3 and 5 show btn_hand_selector. After the
                // sixth step, about 3 s in, the hint is removed and the field cleared so a new tap
                // can show it again.
                GlobalScope.launch(Dispatchers.Main) {
                    repeat(6) {
                        delay(500)
                        Logger.d("repeate it=${it}")
                        if ((it + 1) % 2 == 0) {
                            mSideBar.changeHandUpImg(R.drawable.base_live_class_btn_hand_selector)
                        } else {
                            mSideBar.changeHandUpImg(R.drawable.base_live_class_control_bar_hand_up)
                        }
                        if (it + 1 == 6){
                            // Checks that the hint is still a child of the container before
                            // removing it.
                            if (mHandUpTipTextView != null && mCanvasAreaPanelContainer.indexOfChild(mHandUpTipTextView) != -1) {
                                mCanvasAreaPanelContainer.removeView(mHandUpTipTextView)
                                mHandUpTipTextView = null
                            }
                        }
                    }
                }
            }
        }
        // A long press sends its own internal event type rather than showing the hint.
        mSideBar.setHandsUpLongClick{
            val event = InternalEvent()
            event.eventType = 10
            LiveClassBehaviorManager.receiveInternalEvent(event)
        }
        // Toggles the choice panel with no arguments, independent of the state kept by
        // updateAnsweringMachine.
        mSideBar.setAnsweringMachinePanelControlClick {
            if (mChoiceQuestionPanel.isShown()) {
                mChoiceQuestionPanel.hide()
            } else {
                mChoiceQuestionPanel.show()
            }
        }
        // When the brush panel closes itself, the side bar brush control folds to match.
        mBrushToolsPanel.setCloseCallback {
            mSideBar.setSelectBrushControlViewFold()
        }
        // Submission and preview clicks in both the homework and question views open the same
        // browser panel with the clicked image url.
        homeworkRelativeLayout.setSubmissionClick { imgUrl ->
            mHomeworkBrowserPanel.show(imgUrl)
        }
        homeworkRelativeLayout.setPreviewHomeworkClick { imgUrl ->
            mHomeworkBrowserPanel.show(imgUrl)
        }
        questionRelativeLayout.setPreviewHomeworkClick { imgUrl ->
            mHomeworkBrowserPanel.show(imgUrl)
        }
        mSideBar.setSelectBrushPanelControlClick {
            mBrushToolsPanel.showOrCloseBrushContainer()
        }
        // A tap on setting turns off isFirstUpdateSetting for the rest of this manager's life and
        // hides the no-permission panel if it is shown.
        mSideBar.setSettingClickCallback {
            isFirstUpdateSetting = false
            if (mNoPermissionPanel.isShown()) {
                mNoPermissionPanel.hide()
            }
        }
    }
}
