/*
 * Drives a live-class panel inflated from a ViewStub that switches between three layouts: choice
 * questions (types 1 and 2), sign-in (type 3) and rush answer (type 4). The owner calls show with
 * a machine ID, option count, type and time limit. Each type then runs its own countdown: a
 * coroutine for choice questions, a repeating Handler message for sign-in and a chain of posted
 * Runnables for rush answer. Student taps go through sendAnswer, which wraps the answer text in an
 * InternalEvent for LiveClassBehaviorManager, while other roles only get a toast.
 * finishQuestionPanel clears the selection and stops the rush countdown, and isSameMachine lets
 * callers match later events to the question on screen.
 */
package com.dalvator.agencystudent.features.liveclass.panels.choice

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.features.liveclass.LiveClassActivity
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 选择题、签到、抢答面板
 */
class LiveClassChoiceQuestionPanel(private val mPanelStub: ViewStub) {
    /**
     * The stub's context is cast to LiveClassActivity, so building this panel from any other
     * context throws ClassCastException. The choice countdown coroutine runs in this activity's
     * coroutine context.
     */
    private val coroutineScope: CoroutineContext = (mPanelStub.context as LiveClassActivity).coroutineContext
    private lateinit var mPanel: View
    private lateinit var mSelectLayout: View
    private lateinit var mSignInLayout: View
    private lateinit var mSignTimeTV: TextView
    private lateinit var mSignCompleteButton: TextView
    private lateinit var mRushAnswerLayout: RelativeLayout // 抢答题型面板
    private lateinit var mRushAnswerCountdownTV: TextView // 抢答题型倒计时
    private lateinit var mRushAnswerButton: ImageView // 抢答按钮
    /**
     * Seconds left in the rush answer countdown; each posted Runnable decrements it once before
     * deciding whether to schedule the next tick.
     */
    private var mRushAnswerFinishTime: Int = 0 // 抢答类型 倒计时
    /**
     * Starts true and is set false only when a rush answer round with time left begins.
     * finishQuestionPanel sets it back to true, so the next tick ends the round.
     */
    private var mRushAnswerIsFinish: Boolean = true // 是否结束答题

    private lateinit var confirmButton: TextView
    private lateinit var tvChoiceTitle: TextView

    //是否已结束答题
    private var isFinish = false

    private lateinit var optionA: Button
    private lateinit var optionB: Button
    private lateinit var optionC: Button
    private lateinit var optionD: Button
    private lateinit var optionE: Button
    private lateinit var optionF: Button
    private lateinit var optionG: Button
    private lateinit var optionH: Button
    /**
     * Holds the eight option buttons in order A to H once inflated. show hides the tail of this
     * list by position, so the order matters.
     */
    private val optionList = mutableListOf<Button>()

    //1---单选题 2--多选题 3签到题 4抢答题
    private var mChoiceType = 0

    /**
     * Seconds left in the sign-in countdown, shared by updateTime and mTimeHandler. It is
     * decremented after each display, so the shown value leads it by one.
     */
    private var mTime = 0       //倒计时时间

    /**
     * Identifies the question currently shown; isSameMachine compares against it.
     */
    private var mMachineID = "" // 机器ID

    /**
     * Only ever compared with 1: 1 means a new tap replaces the previous choice, and any other
     * value lets options toggle freely without a cap.
     */
    private var maxSelect = 1

    //commit   true：已提交答案  false：未提交
    private var commitFlag = false

    //定时任务倒计时，倒计时结束后标记答题结束
    private var mFinishedJob: Job? = null

    //控制定时任务的释放
    private var mDisposableHandle: DisposableHandle? = null

    companion object {
        const val MSG_TIME_DOWN = 0
        const val MSG_TIME_DOWN_DELAY = 1000L
    }

    /**
     * Inflates on first use and shows whichever layout was last configured, without changing the
     * question type or timers.
     */
    fun show() {
        initInflate()
        mPanel.beVisible()
    }

    fun hide() {
        if (isInflated()) {
            mPanel.beGone()
        }
    }

    fun isShown(): Boolean {
        if (isInflated()) {
            if (mPanel.isVisible()) {
                return true
            }
        }
        return false
    }

    /**
     * An inflated ViewStub removes itself from its parent, so a null parent means mPanel and the
     * other lateinit views are set; touching them before that throws.
     */
    private fun isInflated(): Boolean {
        return mPanelStub.parent == null
    }

    /**
     * Holds view IDs of selected option buttons in tap order; getAnswerOrNull sorts the mapped
     * codes, so this order does not reach the answer.
     */
    private val checkedList: MutableList<Int> = mutableListOf()

    /**
     * Runs once: after the first inflate the stub has no parent and the whole block is skipped, so
     * listeners are attached only once. It ends by hiding the panel, leaving show to make it
     * visible.
     */
    private fun initInflate() {
        if (!isInflated()) {
            mPanel = mPanelStub.inflate()
            mSelectLayout = mPanel.findViewById(R.id.selectLayout)
            mSignInLayout = mPanel.findViewById(R.id.signInLayout)
            mSignTimeTV = mPanel.findViewById(R.id.signTimeTV) //签到倒计时
            mSignCompleteButton = mPanel.findViewById(R.id.signCompleteButton)//签到完成
            mRushAnswerLayout = mPanel.findViewById(R.id.rushAnswerLayout)//抢答面板
            mRushAnswerCountdownTV = mPanel.findViewById(R.id.rushAnswerCountdownTV) //抢答倒计时
            mRushAnswerButton = mPanel.findViewById(R.id.rushAnswerButton) //抢答按钮

            confirmButton = mPanel.findViewById(com.jinshi.student.R.id.confirmButton)//提交按钮
            tvChoiceTitle = mPanel.findViewById(R.id.tvChoiceTitle)//选择题题目

            optionA = mPanel.findViewById(R.id.optionA)
            optionB = mPanel.findViewById(R.id.optionB)
            optionC = mPanel.findViewById(R.id.optionC)
            optionD = mPanel.findViewById(R.id.optionD)
            optionE = mPanel.findViewById(R.id.optionE)
            optionF = mPanel.findViewById(R.id.optionF)
            optionG = mPanel.findViewById(R.id.optionG)
            optionH = mPanel.findViewById(R.id.optionH)
            optionList.add(optionA)
            optionList.add(optionB)
            optionList.add(optionC)
            optionList.add(optionD)
            optionList.add(optionE)
            optionList.add(optionF)
            optionList.add(optionG)
            optionList.add(optionH)
            setupOptionClickListener()

            //签到
            mSignCompleteButton.setOnClickListener {
                // Ignores taps unless the current question is sign-in, since the layout stays
                // inflated across question types.
                if (mChoiceType != 3) return@setOnClickListener

                when (LiveClassDataManager.getMyUserData().role) {
                    Role.STUDENT -> {
                        // Only students send. The button is disabled first so the sign-in is sent
                        // once, and the sent text is the same code 65 that optionA maps to.
                        mSignCompleteButton.isEnabled = false
                        mSignCompleteButton.text = "已签到"
                        mSignCompleteButton.setTextColor(mPanelStub.context.getColorExt(R.color.black_999999))
                        sendAnswer(65.toString())
                    }
                    Role.SUPERVISE -> {
                        mPanelStub.context.toast(R.string.supervise_tip)
                    }
                    Role.BYSTANDER_PARENTS -> {
                        mPanelStub.context.toast("家长旁听身份无法参与课堂互动.")
                    }
                    else -> {
                        mPanelStub.context.toast(R.string.audit_tip)
                    }
                }


            }

            //抢答点击按钮
            mRushAnswerButton.setNoDoubleClickCallback {
                // Same type guard as sign-in; the button is disabled before sending so a round
                // produces one answer from this client.
                if (mChoiceType != 4) return@setNoDoubleClickCallback
                when (LiveClassDataManager.getMyUserData().role) {
                    Role.STUDENT -> {
                        mRushAnswerButton.setImageResource(R.drawable.bg_rush_button_end)
                        mRushAnswerButton.isEnabled = false
                        sendAnswer(65.toString())
                    }
                    Role.SUPERVISE -> {
                        mPanelStub.context.toast(R.string.supervise_tip)
                    }
                    Role.BYSTANDER_PARENTS -> {
                        mPanelStub.context.toast("家长旁听身份无法参与课堂互动.")
                    }
                    else -> {
                        mPanelStub.context.toast(R.string.audit_tip)
                    }

                }
            }

            //提交答案
            confirmButton.setOnClickListener {
                when (LiveClassDataManager.getMyUserData().role) {
                    Role.STUDENT -> {
                        // isFinish is set by the choice coroutine on normal completion or by the
                        // end of the rush countdown, and it blocks late submissions.
                        if (isFinish) {
                            Logger.d("答题时间已结束")
                            mPanelStub.context.toast("答题时间已结束，在规定时间内提交作答让自己答题效率更高。")
                        } else {
                            when (mChoiceType) {
                                //选择题
                                1, 2 -> {
                                    // An empty string means nothing was selected. For example,
                                    // selecting B then A produces "65_66", which is sent.
                                    val ans = getAnswerOrNull()
                                    if (ans.isNotEmpty()) {
                                        sendAnswer(ans)
                                        commitFlag = true
                                        refreshConfirmBtn()
                                        mPanelStub.context.toast("答案已提交")
                                    } else {
                                        mPanelStub.context.toast("请选择答案，再点提交。")
                                    }
                                }
                            }
                        }
                    }
                    Role.SUPERVISE -> {
                        mPanelStub.context.toast(R.string.supervise_tip)
                    }
                    Role.BYSTANDER_PARENTS -> {
                        mPanelStub.context.toast("家长旁听身份无法参与课堂互动.")
                    }
                    else -> {
                        mPanelStub.context.toast(R.string.audit_tip)
                    }
                }

            }
            mPanel.beGone()
        }

    }


    private fun setupOptionClickListener() {
        optionList.forEach {
            it.setOnClickListener(clickListener)
        }
    }

    /**
     * Declared before init, so it is already assigned when init calls initInflate and
     * setupOptionClickListener; moving init above it would register a null listener.
     */
    private val clickListener = View.OnClickListener { v ->
        if (isFinish) {
            mPanelStub.context.toast("答题时间已结束，在规定时间内提交作答让自己答题效率更高。")
            return@OnClickListener
        }
        // In single-choice mode the previous pick is dropped first. With [A] checked, tapping B
        // gives [B]; tapping A again removes A and then re-adds it, so the single pick cannot be
        // cleared.
        if (maxSelect == 1) {
            if (checkedList.isNotEmpty()) {
                checkedList.removeAt(0)
            }
        }
        if (checkedList.contains(v.id)) {
            checkedList.remove(v.id)
        } else {
            checkedList.add(v.id)
        }
        resetOptionBackground()
        confirmButton.isEnabled = true
        // Any change to the selection marks the answer as not yet submitted.
        commitFlag = false
        refreshConfirmBtn()
    }

    private fun resetOptionBackground() {
        optionList.forEach {
            if (checkedList.contains(it.id)) {
                it.setBackgroundResource(R.drawable.base_live_choice_option_bg_selected)
            } else {
                it.setBackgroundResource(R.drawable.base_live_choice_option_bg)
            }
        }
    }

    /**
     * Entry point for a new question. View state is reset only for the chosen type, so a type 1 or
     * 2 question relies on finishQuestionPanel having restored hidden options and cleared
     * selections.
     */
    fun show(machineID: String, optionNum: Int, choiceType: Int, answerTipsNum: Int, finishTime: Int) {
        Logger.d("show choice machineID：$machineID finishTime:$finishTime second optionNum:$optionNum choiceType:$choiceType answerTipsNum:$answerTipsNum")
        initInflate()
        mChoiceType = choiceType

        when (choiceType) {
            1, 2 -> {
                mSelectLayout.beVisible()
                mSignInLayout.beGone()
                mRushAnswerLayout.beGone()
                if (answerTipsNum > 0) {
                    tvChoiceTitle.beVisible()
                    tvChoiceTitle.text = "请选择${answerTipsNum} 个正确答案"
                } else {
                    tvChoiceTitle.beVisible()
                    tvChoiceTitle.text = "正在答题"
                }
                //运用协程实现定时任务的处理
                if (finishTime <= 0) {
                    isFinish = true
                } else {
                    isFinish = false
                    // Counts finishTime one-second delays in the activity's context. The job
                    // itself changes nothing; the completion handler below marks the end.
                    mFinishedJob = GlobalScope.launch(coroutineScope) {
                        (0 until finishTime).forEach { _ ->
                            delay(1000)
                        }
                    }
                    // Normal completion sets isFinish, while cancellation only drops the handle.
                    // finishQuestionPanel disposes this handle, which unregisters the handler, so
                    // a job still running then will not set isFinish.
                    mDisposableHandle = mFinishedJob?.invokeOnCompletion {
                        if (it is CancellationException) {
                            mDisposableHandle = null
                        } else if (it == null) {
                            Logger.d("machineID：$machineID 答题器倒计时结束")
                            isFinish = true
                        }
                    }
                }
                // Multiple choice sets the limit to optionNum, which the click listener does not
                // enforce.
                maxSelect = if (choiceType == 1) 1 else optionNum
                mMachineID = machineID
                mPanel.beVisible()

                commitFlag = false
                refreshConfirmBtn()

                // optionNum must be from 0 to 8. With 5 options the last 3 buttons (F, G, H) are
                // hidden; a value above 8 gives a negative count and takeLast throws.
                optionList.takeLast(optionList.size - optionNum).forEach {
                    it.beGone()
                }
            }
            3 -> {//签到
                mMachineID = machineID
                mSelectLayout.beGone()
                mSignInLayout.beVisible()
                mRushAnswerLayout.beGone()
                if (finishTime <= 0) {
                    isFinish = true
                } else {
                    isFinish = false
                    // updateTime drives the visible countdown. isFinish is not set again when it
                    // reaches zero; the sign-in button is disabled instead.
                    updateTime(finishTime)//倒计时
                }
                mSignCompleteButton.isEnabled = true
                mSignCompleteButton.text = "签到"
                mSignCompleteButton.setTextColor(mPanelStub.context.getColorExt(R.color.white))
                mPanel.beVisible()
            }
            4 -> {//抢答
                Logger.d("tester 抢答开始 finishTime=${finishTime}")
                mRushAnswerFinishTime = finishTime
                mMachineID = machineID
                mSelectLayout.beGone()
                mSignInLayout.beGone()
                mRushAnswerLayout.beVisible()
                mPanel.beVisible()

                // A positive time starts a round. The label shows the full time, e.g. "3秒", and
                // each second the Runnable chain lowers it to 2 and then 1 before disabling the
                // button at 0.
                if (mRushAnswerFinishTime > 0) {
                    mRushAnswerIsFinish = false
                    mRushAnswerButton.isEnabled = true
                    mRushAnswerButton.setImageResource(R.drawable.bg_rush_button)
                    mRushAnswerCountdownTV.setBackgroundResource(R.drawable.bg_rush_countdown)
                    mRushAnswerCountdownTV.text = "$mRushAnswerFinishTime" + "秒"
                    startCountdownTimeByRushAnswer()
                } else {
                    mRushAnswerButton.isEnabled = false
                    mRushAnswerButton.setImageResource(R.drawable.bg_rush_button_end)
                    mRushAnswerCountdownTV.text = ""
                    mRushAnswerCountdownTV.setBackgroundResource(R.drawable.bg_rush_countdown_end)
                }
            }
            else -> {
                Logger.e("选择面板，未知类型   choiceType  =  $choiceType")

            }
        }
    }

    /**
     * Removes the choice-countdown completion handler, clears selections and restores all eight
     * options. Setting mRushAnswerIsFinish makes the next rush tick disable the button and stop.
     * Pending sign-in handler messages are not removed here.
     */
    fun finishQuestionPanel() {
        mDisposableHandle?.dispose()
        checkedList.clear()
        mRushAnswerIsFinish = true
        resetOptionBackground()
        optionList.forEach {
            it.beVisible()
        }
        if (isShown()) {
            Logger.d("close question choice panel")
        }
    }

    private fun refreshConfirmBtn() {
        if (commitFlag) {
            confirmButton.text = "提交"
        } else {
            confirmButton.text = "提交"
        }
    }

    /**
     * Maps each checked button ID to a code, optionA to 65 through optionH to 72, then sorts and
     * joins with underscores, so [C, A] becomes "65_67". Unknown IDs are skipped, and no selection
     * returns an empty string, never null.
     */
    private fun getAnswerOrNull(): String {
        val answerList = mutableListOf<Int>()
        checkedList.forEach {
            when (it) {
                R.id.optionA -> {
                    answerList.add(65)
                }
                R.id.optionB -> {
                    answerList.add(66)
                }
                R.id.optionC -> {
                    answerList.add(67)
                }
                R.id.optionD -> {
                    answerList.add(68)
                }
                R.id.optionE -> {
                    answerList.add(69)
                }
                R.id.optionF -> {
                    answerList.add(70)
                }
                R.id.optionG -> {
                    answerList.add(71)
                }
                R.id.optionH -> {
                    answerList.add(72)
                }
            }
        }
        return answerList.sorted().joinToString("_")
    }

    /**
     * Plain string equality with the ID stored by the last show call.
     */
    fun isSameMachine(machineID: String): Boolean {
        return mMachineID == machineID
    }

    /**
     * Removing pending MSG_TIME_DOWN messages first keeps two countdowns from running at once when
     * a new sign-in arrives. With 3 the label reads 3s, then 2s and 1s a second apart, then 0s
     * with the button disabled.
     */
    fun updateTime(answerAlarmClockTime: Int) {
        mTime = answerAlarmClockTime
        mTimeHandler.removeMessages(MSG_TIME_DOWN)
        if (mTime <= 0) {
            mSignTimeTV.text = "0s"
            mSignCompleteButton.isEnabled = false
            mSignCompleteButton.text = "签到已结束"
            mSignCompleteButton.setTextColor(mPanelStub.context.getColorExt(R.color.black_999999))
        } else {
            mSignTimeTV.text = "${mTime}s"
            mTime--
            mTimeHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, MSG_TIME_DOWN_DELAY)
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this panel. It repeats the updateTime step once per second until mTime reaches zero.
     */
    private val mTimeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TIME_DOWN -> {
                    if (mTime <= 0) {
                        mSignTimeTV.text = "0s"
                        mSignCompleteButton.isEnabled = false
                        mSignCompleteButton.text = "签到已结束"
                        mSignCompleteButton.setTextColor(mPanelStub.context.getColorExt(R.color.black_999999))
                    } else {
                        mSignTimeTV.text = "${mTime}s"
                        mTime--
                        sendEmptyMessageDelayed(MSG_TIME_DOWN, MSG_TIME_DOWN_DELAY)
                    }
                }
            }
        }
    }

    /**
     * Placed after clickListener and mTimeHandler so their initializers have run; the panel is
     * inflated and hidden at construction.
     */
    init {
        initInflate()
    }


    /**
     * Every answer path goes through here: choice answers, sign-in and rush answer all produce an
     * event with type 13 and the answer text, which is handed to LiveClassBehaviorManager.
     */
    fun sendAnswer(answer: String) {
        val iEvent = InternalEvent()
        iEvent.eventType = 13
        iEvent.text = answer
        LiveClassBehaviorManager.receiveInternalEvent(iEvent)
    }

    /**
     * 开始 抢答题型倒计时逻辑
     */
    @SuppressLint("SetTextI18n")
    private fun startCountdownTimeByRushAnswer() {
        // Each tick decrements first, then schedules the next tick only while time remains and the
        // round is not finished. Ending either way disables the button and sets isFinish.
        val runnable = Runnable {
            --mRushAnswerFinishTime
            if (mRushAnswerFinishTime > 0) {
                if (!mRushAnswerIsFinish) {
                    startCountdownTimeByRushAnswer()
                    mRushAnswerCountdownTV.text = "$mRushAnswerFinishTime" + "秒"
                } else {
                    mRushAnswerButton.isEnabled = false
                    mRushAnswerButton.setImageResource(R.drawable.bg_rush_button_end)
                    mRushAnswerCountdownTV.text = ""
                    mRushAnswerCountdownTV.setBackgroundResource(R.drawable.bg_rush_countdown_end)
                    isFinish = true
                }

            } else {
                mRushAnswerButton.isEnabled = false
                mRushAnswerButton.setImageResource(R.drawable.bg_rush_button_end)
                mRushAnswerCountdownTV.text = ""
                mRushAnswerCountdownTV.setBackgroundResource(R.drawable.bg_rush_countdown_end)
                isFinish = true
            }

        }
        // A new main-looper Handler is created per tick and no reference is kept, so a pending
        // tick cannot be removed; it is stopped only through mRushAnswerIsFinish.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(runnable, 1000)

    }


}
