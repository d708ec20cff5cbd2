/*
 * Shows a full-screen countdown overlay, either as four digit cells or as a clock whose pointer
 * and mask rotate, and lets the user drag the countdown panel inside the layout. updateTime stores
 * the total and remaining seconds, the style and the title, picks a tick rate for the clock style
 * and redraws. startClock then runs a main-thread coroutine that ticks the clock, while the digit
 * style only advances when the caller invokes updateTimePerSecond once a second. Both styles share
 * mCurrentTime, which refreshTimerView formats as mm:ss. Touches that land on the panel go to
 * ViewDragHelper, and on release the panel's position is kept in its margins.
 */
package com.dalvator.agencystudent.features.liveclass.panels.countdown

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

import org.joda.time.Duration

class SCCountdownTimerLayout : FrameLayout {
    private lateinit var mViewDragHelper: ViewDragHelper
    /**
     * Receives COUNTDOWN_CLICK_MINIMIZE when the minimize button is clicked; it stays null until
     * addOnClickListener is called.
     */
    private var mStateOfCountDownTimer: ((Int) -> Unit)? = null
    private var mDurationTime: Int = 0  //总的时间
    private var mCurrentTime: Int = 0 //当前的时间
    /**
     * Counts remaining ticks, not seconds: mCurrentTime * mCurrentRote.
     */
    private var mRemainingTime : Int = 0
    private var mStyleType = COUNTDOWN_STYLE_CLOCK
    private var mTimeMessage: String = ""
    private var mAsync : Deferred<Unit>? = null
    private var mIsMinimized = false
    /**
     * Ticks per second for the clock style, taken from the ROTE_OF_CLOCK constants.
     */
    private var mCurrentRote = ROTE_OF_CLOCK1
    companion object {
        const val COUNTDOWN_STYLE_NUMBER = 0       //数字类型的
        const val COUNTDOWN_STYLE_CLOCK = 1         //铃铛类型的
        const val COUNTDOWN_CLICK_MINIMIZE = 6
        /**
         * Shorter countdowns tick more often: up to 60 s gives 20 ticks/s, up to 120 s gives 10,
         * up to 180 s gives 2, and longer ones give 1.
         */
        const val ROTE_OF_CLOCK1 = 20
        const val ROTE_OF_CLOCK2 = 10
        const val ROTE_OF_CLOCK3 = 2
        const val ROTE_OF_CLOCK4 = 1
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_live_class_countdown_time, this)
        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initialize()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0);

    fun addOnClickListener(stateOfCountDownTimer: ((Int) -> Unit)) {
        mStateOfCountDownTimer = stateOfCountDownTimer
    }

    fun updateTime(durationTime: Int, currentTime: Int, styleType: Int, titleStr: String) {
        mDurationTime = durationTime
        mCurrentTime = currentTime
        mStyleType = styleType
        when (mStyleType) {
            // The literal 1 is COUNTDOWN_STYLE_CLOCK; the running clock coroutine is cancelled,
            // and a new one starts only when the caller calls startClock again.
            1 -> {
                mAsync?.cancel()
                findViewById<LinearLayout>(R.id.style1Layout).beGone()
                findViewById<RelativeLayout>(R.id.style2Layout).beVisible()
                // Example: a 90 s duration falls in 61..120, giving 10 ticks per second and 900
                // ticks for a full turn.
                mCurrentRote = when (mDurationTime) {
                    in 0..60 -> {
                        ROTE_OF_CLOCK1
                    }
                    in 61..120 -> {
                        ROTE_OF_CLOCK2
                    }
                    in 121..180 -> {
                        ROTE_OF_CLOCK3
                    }
                    in 181..Int.MAX_VALUE -> {
                        ROTE_OF_CLOCK4
                    }
                    else -> {
                        // Reached only for negative durations, which keep the previous rate.
                        mCurrentRote
                    }
                }
            }
            else -> {
                findViewById<LinearLayout>(R.id.style1Layout).beVisible()
                findViewById<RelativeLayout>(R.id.style2Layout).beGone()
            }
        }
        if (titleStr.isEmpty()) {
            findViewById<TextView>(R.id.countdownTimeTitleTV).text = "倒计时"
        } else {
            findViewById<TextView>(R.id.countdownTimeTitleTV).text = titleStr
        }
        // Degrees per tick. For 90 s at 10 ticks/s this is 360 / 900 = 0.4 degrees.
        mDegreesEach = (360F / (mDurationTime * mCurrentRote))
        refreshTimerView()
        // Recomputed so the pointer is drawn at the current position right away. With 45 s left
        // that is 450 ticks, or 180 degrees.
        mRemainingTime = mCurrentTime * mCurrentRote
        updateClockView()
    }


    /**
     * 每次跳动的角度
     */
    private var mDegreesEach = 0F

    /**
     * 开始钟表
     */
    fun startClock() {
        mRemainingTime = mCurrentTime * mCurrentRote
        // The context is cast to StudentBaseActivity, so the view must be hosted there; running on
        // Dispatchers.Main lets the loop touch views directly.
        mAsync = (context as StudentBaseActivity).async(Dispatchers.Main) {
            for (i in 0 until mRemainingTime) {
                // Stops the loop if updateTime switched to the digit style while it was running.
                if (mStyleType != COUNTDOWN_STYLE_CLOCK) {
                    cancel()
                    mAsync = null
                    return@async
                }
                // Integer division gives 50, 100, 500 or 1000 ms for rates 20, 10, 2 and 1.
                delay(1000 / mCurrentRote.toLong())
                mRemainingTime--
                if (i != 0) {
                    // The displayed seconds drop once every mCurrentRote ticks, skipping tick 0.
                    // At rate 10, ticks 10, 20, 30 and so on each remove one second.
                    if (i % mCurrentRote == 0) {
                        // 每秒走一次
                        mCurrentTime--
                    }
                }
                // Forces the display to 00:00 on the last tick even if the per-second count has
                // not reached zero.
                if (mRemainingTime == 0){
                    mCurrentTime = 0
                }
                updateClockView()
                refreshTimerView()
                // Once seconds reach zero the job is cancelled, which ends the loop at its next
                // delay.
                if (mCurrentTime == 0) {
                    mAsync?.cancel()
                    mAsync = null
                }
            }
        }
    }

    private fun updateClockView() {
        if (mStyleType == COUNTDOWN_STYLE_CLOCK) {
            // The angle is proportional to remaining ticks. It is 360 degrees when the current
            // time equals the duration and shrinks to 0 at the end.
            val ro = mRemainingTime  * mDegreesEach
            findViewById<ImageView>(R.id.liveTimePointerImageView)
                    .run {
                        rotation = ro
                    }


            // The mask gets the same angle, so it stays in step with the pointer.
            findViewById<SCCountdownMaskView>(R.id.mMaskView).updateDegree(ro)
        }
    }

    private fun initialize() {
        initView()
        initListener()
    }

    fun show() {
        beVisible()
    }

    fun hide() {
        beGone()
    }

    private fun initListener() {
        // Forwards the minimize click to the registered listener, and does nothing if none is set.
        findViewById<Button>(R.id.minimizeButton).setNoDoubleClickCallback {
            mStateOfCountDownTimer?.invoke(COUNTDOWN_CLICK_MINIMIZE)
        }
    }




    /**
     * 每秒更新一次
     */
    fun updateTimePerSecond(){
        // The clock style counts down inside startClock, so external per-second calls are ignored
        // to avoid counting twice.
        if (mStyleType == COUNTDOWN_STYLE_CLOCK){
            return
        }
        // Stops at zero rather than going negative.
        if (mCurrentTime > 0) {
            mCurrentTime--
        }
        refreshTimerView()
    }

    /**
     * 设置布局，两种类型都要设置
     */
    private fun refreshTimerView() {
        if (mCurrentTime >= 0) {
            // Only the minutes and seconds fields of the period are shown, so hours do not appear.
            // For example, 3725 s becomes 1 h 2 m 5 s and shows as "02:05".
            val period = Duration.standardSeconds((mCurrentTime).toLong()).toPeriod()
            mTimeMessage=String.format("%02d:%02d", period.minutes, period.seconds)
            if (mStyleType == COUNTDOWN_STYLE_CLOCK) {
                val timeStr = findViewById<TextView>(R.id.timeTextView)
                timeStr.text = String.format("倒计时 %s",mTimeMessage)
            } else {
                // mm:ss has digits at indices 0, 1, 3 and 4; index 2 is the colon and is skipped.
                val timeArray = mTimeMessage.toCharArray()
                findViewById<TextView>(R.id.timePosition1).text = timeArray[0].toString()
                findViewById<TextView>(R.id.timePosition2).text = timeArray[1].toString()
                findViewById<TextView>(R.id.timePosition3).text = timeArray[3].toString()
                findViewById<TextView>(R.id.timePosition4).text = timeArray[4].toString()
            }
        }
    }

    /**
     * The last mm:ss string produced by refreshTimerView, or empty before the first refresh.
     */
    val timerMessage : String
            get() {
                return mTimeMessage
            }


    /**
     * Picks the clock style only when it is requested and the total time is positive, which avoids
     * a zero divisor in the per-tick angle; anything else falls back to digits.
     */
    fun getStyle(style: Int, totalTime: Int) =
            if (style == COUNTDOWN_STYLE_CLOCK && totalTime > 0) {
                COUNTDOWN_STYLE_CLOCK
            } else {
                COUNTDOWN_STYLE_NUMBER
            }

    override fun onFinishInflate() {
        // Runs only when this layout is inflated from XML. The helper already exists because the
        // constructor created it in initView.
        super.onFinishInflate()
        // setEdgeTrackingEnabled设置拖拽区域
        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    /**
     * Must run before any touch or layout callback, since mViewDragHelper is lateinit and both use
     * it.
     */
    private fun initView() {
        // 实例化
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, Callback())
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Skips the normal layout while a child is being dragged, so a relayout mid-drag does not
        // snap the panel back to its layout position.
        if (mViewDragHelper.capturedView != null) {
            return
        }
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Allows dragging only of countdownTimeView and clamps it inside the padded area.
     */
    inner class Callback : ViewDragHelper.Callback() {
        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }

        //which view can be captured
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            //只有本布局的子View
            return child == findViewById<LinearLayout>(R.id.countdownTimeView)
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound = paddingLeft
            // The left padding is also used as the right margin. With width 1000, child 200 and
            // padding 16, left is limited to 16..784.
            val rightBound = width - child.width - leftBound
            return Math.min(Math.max(left, leftBound), rightBound)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            val bottomBound = height - child.height - topBound
            return Math.min(Math.max(top, topBound), bottomBound)
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // A positive range lets the helper treat the child as vertically draggable.
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            when (releasedChild.id) {
                // Compares against the countdownTimeView id from the com.jinshi.student R class.
                com.jinshi.student.R.id.countdownTimeView -> {
                    // 松开后浮动按钮重置位置
                    val layoutParams = releasedChild.layoutParams as FrameLayout.LayoutParams
                    // Clearing gravity and storing top and left as margins keeps the dropped
                    // position on later layout passes.
                    layoutParams.gravity = Gravity.NO_GRAVITY
                    layoutParams.topMargin = releasedChild.top
                    layoutParams.leftMargin = releasedChild.left
                    releasedChild.layoutParams = layoutParams
                    postInvalidateOnAnimation()
                }
                else -> {
                }
            }
        }
    }

    /**
     * 重写计算滚动方法
     */
    override fun computeScroll() {
        // Keeps requesting frames while the helper reports a settle still in progress.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 这个shouldInterceptTouchEvent方法用来决定父容易是否拦截子控件的滑动事件
        return if (isViewUnder(ev)) {
            // Only touches on the visible panel go to the helper, so other touches follow the
            // default handling.
            mViewDragHelper.shouldInterceptTouchEvent(ev)
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Events keep going to the helper while a view is captured, even when the pointer leaves
        // the panel, so a drag is not lost midway. Returning true consumes the event.
        if (isViewUnder(event) || mViewDragHelper.capturedView != null) {
            //捕获processTouchEvent抛出的异常
            try {
                // Any exception from the helper is discarded, and the event still counts as
                // consumed.
                mViewDragHelper.processTouchEvent(event)
            } catch (e: Exception) {
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * 判断触点是否在拖动的view范围内
     */
    private fun isViewUnder(ev: MotionEvent): Boolean {
        // A hidden panel never counts as under the touch, so it cannot be dragged.
        return if (findViewById<LinearLayout>(R.id.countdownTimeView).isVisible()) {
            if (mViewDragHelper.isViewUnder(findViewById<LinearLayout>(R.id.countdownTimeView), ev.x.toInt(), ev.y.toInt()))
                true
            else
                false
        } else
            false
    }
}
