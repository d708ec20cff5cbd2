/*
 * Runs a live-class choice-question panel inflated from a ViewStub. show(...) sets it up for one
 * question: which options are visible, single or multiple select, a hint and a countdown. Tapping
 * an option toggles its id in checkedList and repaints the options. Confirm turns the selection
 * into a sorted code string and hands it to LiveClassBehaviorManager. When the countdown ends it
 * sets isFinish, after which taps and submits only show a toast. finishQuestionPanel clears the
 * selection and shows all options again before the next question.
 */
package com.dalvator.agencystudent.features.liveclass.panels.choice

import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.features.liveclass.LiveClassActivity
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.interfaces.LiveClassEventHandler
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveClassGroupChoiceQuestionPanel(
    private val mPanelStub: ViewStub
) {
    private val mEventHandler = mPanelStub.context as LiveClassEventHandler

    /**
     * The stub's context must be a LiveClassActivity, or this cast throws during construction. The
     * countdown is launched in that activity's coroutine context.
     */
    private val coroutineScope =
        (mPanelStub.context as LiveClassActivity).coroutineContext
    /**
     * mFinishedJob is the countdown for the current question, and mDisposableHandle is its
     * completion callback. isFinish blocks both option taps and submits once it is true.
     */
    private var mFinishedJob: Job? = null
    private var mDisposableHandle: DisposableHandle? = null
    private var isFinish = false

    /**面板页*/
    private lateinit var mPanel: View

    fun show() {
        initInflate()
        mPanel.beVisible()
    }

    fun hide() {
        // Before inflation mPanel is still an uninitialised lateinit, so it must not be touched.
        if (isInflated()) {
            mPanel.beGone()
        }
    }

    fun isShown(): Boolean {
        // This is true only when the layout has been inflated and the panel is visible.
        if (isInflated())
            if (mPanel.isVisible())
                return true
        return false
    }

    /**
     * 是否已加载布局（ViewStub加载后parent为null）
     */
    private fun isInflated(): Boolean = mPanelStub.parent == null

    private fun initInflate() {
        // The guard means the views are looked up and the listeners attached only once, even
        // though show() and show(...) both call this.
        if (!isInflated()) {
            mPanel = mPanelStub.inflate()
            confirmButton = mPanel.findViewById(R.id.confirmButton)
            tvChoiceTitle = mPanel.findViewById(R.id.tvChoiceTitle)
            optionA = mPanel.findViewById(R.id.optionA)
            optionB = mPanel.findViewById(R.id.optionB)
            optionC = mPanel.findViewById(R.id.optionC)
            optionD = mPanel.findViewById(R.id.optionD)
            optionE = mPanel.findViewById(R.id.optionE)
            optionF = mPanel.findViewById(R.id.optionF)
            optionG = mPanel.findViewById(R.id.optionG)
            optionH = mPanel.findViewById(R.id.optionH)

            // The list order A–H matters, because show(...) hides options by taking them from the
            // end of this list.
            optionList.add(optionA)
            optionList.add(optionB)
            optionList.add(optionC)
            optionList.add(optionD)
            optionList.add(optionE)
            optionList.add(optionF)
            optionList.add(optionG)
            optionList.add(optionH)

            setupOptionClickListener()

            confirmButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Only the STUDENT role can submit; every other role just gets a toast
                    // explaining why.
                    when (LiveClassDataManager.getMyUserData().role) {

                        Role.STUDENT -> {
                            // Once the countdown has ended, a submit shows a toast and sends
                            // nothing.
                            if (isFinish) {
                                Logger.d("答题时间已结束")
                                mPanelStub.context.toast("答题时间已结束，在规定时间内提交作答让自己答题效率更高。")
                                return
                            }

                            // Submitting sends the answer, then flips commitFlag, which disables
                            // confirm and shows the modify hint until another option is tapped.
                            val ans = getAnswerOrNull()
                            // An empty string means nothing is checked, so no event is sent and
                            // the user is asked to pick an answer.
                            if (ans.isNotEmpty()) {
                                LiveClassBehaviorManager.receiveInternalEvent(InternalEvent().apply {
                                    eventType = 13
                                    text = ans
                                })
                                commitFlag = true
                                refreshConfirmBtn()
                            } else
                                mPanelStub.context.toast("请选择答案，再点提交。")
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

            })
            // The panel stays hidden after inflation until show() or show(...) makes it visible.
            mPanel.beGone()
        }
    }

    private val optionList = mutableListOf<Button>()
    /**
     * Every option shares one listener, which tells the buttons apart by view id.
     */
    private fun setupOptionClickListener() {
        optionList.forEach {
            it.setOnClickListener(clickListener)
        }
    }

    /**
     * 根据选中状态刷新选项背景
     */
    private fun resetOptionBackground() {

        // An option is highlighted when its id is in checkedList and plain otherwise, so calling
        // this after any change to checkedList keeps the UI in step with it.
        optionList.forEach {
            if (checkedList.contains(it.id)) {
                it.setBackgroundResource(R.drawable.exercises_bg_option_pressed)
                it.setTextColorRes(R.color.white)
            } else {
                it.setBackgroundResource(R.drawable.exercises_bg_option_white_normal)
                it.setTextColorRes(R.color.color_black3)
            }
        }
    }


    private var mMachineID = ""
    private var maxSelect: Int = 1
    /**
     * 显示答题器
     * @param machineID 当前答题器的ID
     * @param optionNum 选项数量
     * @param choiceType 答题器的类型，1为单选，其他可按选项数量多选
     * @param answerTipsNum 正确答案个数，大于0时显示提示
     * @param finishTime 答题倒计时（秒）
     */
    fun show(
        machineID: String,
        optionNum: Int,
        choiceType: Int,
        answerTipsNum: Int,
        finishTime: Int
    ) {
        Logger.d("show choice machineID：$machineID finishTime:$finishTime second optionNum:$optionNum choiceType:$choiceType answerTipsNum:$answerTipsNum")
        initInflate()
        if (answerTipsNum > 0) {
            tvChoiceTitle.beVisible()
            tvChoiceTitle.text = "请选择${answerTipsNum} 个正确答案"
        } else {
            tvChoiceTitle.beGone()
            tvChoiceTitle.text = ""
        }


        // If finishTime is zero or negative, the question opens already finished, so taps and
        // submits are refused straight away.
        if (finishTime <= 0) {
            isFinish = true
        } else {
            isFinish = false
            // countdown job, completes after finishTime seconds
            mFinishedJob = GlobalScope.launch(coroutineScope) {
                // This makes finishTime one-second delays, so with 30 the job completes after
                // about 30 seconds.
                for (i in 0 until finishTime) {
                    // wait each second
                    delay(1000)
                }
            }
            // Only a normal completion marks the question finished; a cancelled countdown just
            // drops the handle.
            mDisposableHandle = mFinishedJob?.invokeOnCompletion { ex ->
                when (ex) {
                    // the job was completed normally
                    null -> {
                        Logger.d("machineID：${machineID} 答题器倒计时结束")
                        isFinish = true
                    }
                    // the job was cancelled
                    is CancellationException -> {
                        mDisposableHandle = null
                    }
                }

            }
        }

        // With choiceType 1 only one option can be checked; any other type sets maxSelect to
        // optionNum.
        if (choiceType == 1) {
            maxSelect = 1
        } else {
            maxSelect = optionNum
        }

        mMachineID = machineID

        mPanel.beVisible()
        // The submitted state is reset for the new question, and confirm stays disabled until an
        // option is tapped.
        commitFlag = false
        refreshConfirmBtn()
        confirmButton.isEnabled=false


        // This hides the options beyond optionNum. For example, optionNum 4 takes the last 4 of
        // the 8 buttons, so E–H are hidden.
        val removeList = optionList.takeLast(optionList.size - optionNum)
        removeList.forEach {
            it.beGone()
        }
    }

    private fun refreshConfirmBtn() {
        // After a submit, confirm is disabled and shows a hint until an option tap clears
        // commitFlag. In the unsubmitted state the button is relabelled but its enabled state is
        // left alone.
        if (commitFlag) {
            confirmButton.text = "点击选项可修改"
            confirmButton.isEnabled = false
        } else {
            confirmButton.text = "提交"
        }
    }


    private var commitFlag: Boolean = false

    /**
     * Each checked id becomes its letter's character code; the codes are sorted numerically and
     * joined with "_". For example, checking C then A gives [67, 65], which becomes "65_67". With
     * nothing checked it returns an empty string, not null.
     */
    private fun getAnswerOrNull(): String {
        val answerList = arrayListOf<Int>()
        checkedList.forEach {
            when (it) {
                R.id.optionA -> {
                    answerList.add('A'.toInt())
                }
                R.id.optionB -> {
                    answerList.add('B'.toInt())
                }
                R.id.optionC -> {
                    answerList.add('C'.toInt())
                }
                R.id.optionD -> {
                    answerList.add('D'.toInt())
                }
                R.id.optionE -> {
                    answerList.add('E'.toInt())
                }
                R.id.optionF -> {
                    answerList.add('F'.toInt())
                }
                R.id.optionG -> {
                    answerList.add('G'.toInt())
                }

                R.id.optionH -> {
                    answerList.add('H'.toInt())
                }
            }
        }

        return answerList.sorted().joinToString("_")
    }

    fun finishQuestionPanel() {
        // Disposing the handle detaches the completion callback, so the countdown can no longer
        // set isFinish for this panel. The job itself is not cancelled here.
        mDisposableHandle?.dispose()
        checkedList.clear()
        resetOptionBackground()
        // All eight options are made visible again so the next show(...) can hide a different
        // number of them.
        optionList.forEach {
            it.beVisible()
        }
        if (isShown()) {
            Logger.d("close question choice panel")
        }
    }

    fun isSameMachine(machineID: String): Boolean = this.mMachineID == machineID

    private val checkedList = mutableListOf<Int>()

    private val clickListener: View.OnClickListener = object : View.OnClickListener {

        override fun onClick(v: View) {
            // Once time is up, taps are refused and the selection stays unchanged.
            if (isFinish) {
                mPanelStub.context.toast("答题时间已结束，在规定时间内提交作答让自己答题效率更高。")
                return
            }
            // In single-select mode the earlier choice is dropped first. Tapping B while A is
            // checked leaves only B; tapping A while A is checked removes it and then adds it
            // back, so it stays selected.
            if (maxSelect == 1) {
                if (checkedList.isNotEmpty())
                    checkedList.removeAt(0)
            }
            if (checkedList.contains(v.id)) {
                checkedList.remove(v.id)
            } else {
                checkedList.add(v.id)
            }
            resetOptionBackground()
            // Any change to the selection re-enables confirm and clears the submitted state, which
            // lets the user change an answer they already sent.
            confirmButton.isEnabled = true
            commitFlag = false
            refreshConfirmBtn()
        }
    }

    /**
     * This init block must stay below optionList, checkedList and clickListener. Properties and
     * init blocks run in source order, and initInflate uses all three.
     */
    init {
        initInflate()
    }

    private lateinit var confirmButton: TextView
    private lateinit var tvChoiceTitle: TextView
    private lateinit var optionA: Button
    private lateinit var optionB: Button
    private lateinit var optionC: Button
    private lateinit var optionD: Button
    private lateinit var optionE: Button
    private lateinit var optionF: Button
    private lateinit var optionG: Button
    private lateinit var optionH: Button
}
