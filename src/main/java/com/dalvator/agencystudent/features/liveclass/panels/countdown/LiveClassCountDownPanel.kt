/*
 * Shows a countdown panel inflated lazily from a ViewStub, which switches between a compact time
 * label and an expanded SCCountdownTimerLayout. show() inflates the panel and makes it visible.
 * setTime() renders the given seconds in both views and, when state is 1, runs a one-second
 * CountDownTimer that refreshes them. setTime reads views bound by inflate(), so it must be called
 * after show().
 */
package com.dalvator.agencystudent.features.liveclass.panels.countdown

import android.os.CountDownTimer
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger

import org.joda.time.Duration

class LiveClassCountDownPanel(private val stubPanel: ViewStub) {

    private lateinit var mMinimizeTimeView: TextView
    private lateinit var mMaximizeView: ImageView
    private lateinit var mPanel: View
    /**
     * Only one timer runs at a time, because setTime cancels the previous one before creating the
     * next.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * CountDownTimer fires onTick as soon as it starts, and this flag drops that first tick.
     * hide() sets it again, so the next shown timer also skips its first tick.
     */
    private var skipFirst: Boolean = true

    private lateinit var minimizeLayout: ConstraintLayout
    private lateinit var maximizeLayout: SCCountdownTimerLayout

    fun show() {
        inflate()

        if (mPanel.visibility != View.VISIBLE) {
            mPanel.beVisible()
        }
    }

    fun hide() {
        if (!isInflated()) {
            return
        }

        if (mPanel.visibility == View.VISIBLE) {
            skipFirst = true
            mPanel.beGone()
        }
    }

    private fun inflate() {
        if (!isInflated()) {
            // Inflating replaces the stub in its parent, so isInflated() is true afterwards and
            // this block runs only once.
            mPanel = stubPanel.inflate() as View

            minimizeLayout = mPanel.findViewById(R.id.minimizeLayout)
            maximizeLayout = mPanel.findViewById(R.id.maximizeLayout)
            mMinimizeTimeView = mPanel.findViewById(R.id.tvMinimizeTime)
            mMaximizeView = mPanel.findViewById(R.id.ivCountDownMaximize)

            // The expand icon and a tap on the expanded layout each swap which of the two layouts
            // is visible.
            mMaximizeView.setNoDoubleClickCallback {
                maximizeLayout.beVisible()
                minimizeLayout.beGone()
            }

            maximizeLayout.addOnClickListener {
                maximizeLayout.beGone()
                minimizeLayout.beVisible()
            }
        }
    }

    fun isShown(): Boolean {
        return isInflated() && mPanel.visibility == View.VISIBLE
    }

    private fun isInflated(): Boolean {
        // An inflated ViewStub is removed from its parent, so a null parent means the panel views
        // exist.
        return stubPanel.parent == null
    }

    fun setTime(currentTime: Int, state: Int, style: Int, totalTime: Int, titleStr: String) {
        countDownTimer?.cancel()

        // For example, 125 seconds becomes 125000 ms, which the period splits into 2 minutes and 5
        // seconds, shown as "02:05".
        val time: Long = currentTime * 1000L
        val period = Duration.millis(time).toPeriod()
        val min = String.format("%02d:%02d", period.minutes, period.seconds)
        mMinimizeTimeView.text = min

        val trueStyle = maximizeLayout.getStyle(style, totalTime)
        maximizeLayout.updateTime(totalTime, currentTime, trueStyle, titleStr)

        // state 1 已开始
        if (state == 1) {
            countDownTimer = object : CountDownTimer(time, 1000) {
                override fun onFinish() {
                    Logger.d("[LiveClass] [CountDownTimer] finished ($currentTime,$state,$style,$totalTime)")

                    updateUI(trueStyle)
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (skipFirst) {
                        skipFirst = false
                    } else {
                        updateUI(trueStyle)
                    }
                }

            }.start()

            if (trueStyle == 1) {
                maximizeLayout.startClock()
            }
        }
    }

    /**
     * Only style 0 advances the expanded layout on each call, and the compact label then copies
     * that layout's timerMessage.
     */
    internal fun updateUI(trueStyle: Int) {
        if (trueStyle == 0) {
            maximizeLayout.updateTimePerSecond()
        }

        mMinimizeTimeView.text = maximizeLayout.timerMessage
    }
}
