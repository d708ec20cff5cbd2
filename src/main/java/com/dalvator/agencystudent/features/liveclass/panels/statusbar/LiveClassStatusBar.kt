/*
 * Drives a live-class status bar view that shows the course title, network quality, battery level,
 * elapsed class time and an exam countdown, all written into views inflated from one layout.
 * Callers feed it readings: delay samples go through updateNetWorkDelay, which tracks runs of slow
 * samples and asks showNetTip for a throttled toast; battery readings pick an icon; repeated
 * updateStatusBarTime calls count up from the first call. initData must run before showErrorInfo
 * or hideCountDown, since both read the lateinit entity. startCountDown replaces any running timer
 * and reports its end through the callback set by setCountDownEndCallback.
 */
package com.dalvator.agencystudent.features.liveclass.panels.statusbar

import android.content.Context
import android.net.ConnectivityManager
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.LiveCourseRequestEntity
import com.dalvator.agencystudent.features.liveclass.LiveClassActivity
import com.dalvator.common.extensions.networkInfo
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.TimeUtils
import kotlinx.android.synthetic.main.live_class_statusbar.view.*

class LiveClassStatusBar : ConstraintLayout {
    companion object {
        //两个考试的类型区分
        const val TYPE_CHOICE = 0
        const val TYPE_HOMEWORK = 1
        /**
         * Minimum gap between two network tips; showNetTip drops any tip asked for sooner.
         */
        private const val DIALOG_SHOW_TIME_DIFF = 120 * 1000 // 2 min
    }

    // The constructor body runs after the field initializers below, so the -1 here replaces the 0
    // given to mStartTime and marks the class clock as not yet started.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.live_class_statusbar, this)
        mStartTime = -1
    }
    private val mNetWorkTerrible = "当前网络状态不佳，会影响服务质量。请切换网络重试。"
    private val mNetworkDisable = "当前网络不可用，请检查网络设置"
    private var mLastNetWorkTipShowTimeStamp = 0L
    // Counts consecutive delay samples of 2000 ms or more; any faster sample resets it to zero.
    private var mBadNetWorkSequenceCount = 0
    lateinit var liveCourseRequestEntity: LiveCourseRequestEntity
    private var mTitle: String? = null
    private var mStartTime: Long = 0

    fun initData(courseRequestEntity: LiveCourseRequestEntity) {
        this.liveCourseRequestEntity = courseRequestEntity
        mTitle = liveCourseRequestEntity.course_content
        courseNameTextView.text = liveCourseRequestEntity.liveClassStatusBarTitle
    }

    // A null or negative delay matches no branch, so the icon and the counter stay as they were.
    // Boundary values go to the first matching range: 500 counts as good and 2000 as weak.
    fun updateNetWorkDelay(delay: Int?) {
        //网络监测
        var isConnected = try {
            // A null networkInfo throws here and is caught, so the device is then treated as
            // disconnected.
            context.networkInfo!!.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        var isConnectedWifi = try {
            context.networkInfo!!.type == ConnectivityManager.TYPE_WIFI
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

        // When disconnected, the icon shows the poor state and the slow-sample counter is left
        // untouched.
        if(!isConnected){
            wifiStateImageView.setImageResource(isConnectedWifi.switch(
                trueValue = R.drawable.live_class_icon_wifi_reluctantly,
                falseValue  = R.drawable.live_class_icon_mobile_reluctantly
            ))

            return
        }

        when (delay) {
            in 0..500 -> {
                wifiStateImageView.setImageResource(isConnectedWifi.switch(
                    trueValue = R.drawable.live_class_icon_wifi_good,
                    falseValue  = R.drawable.live_class_icon_mobile_good
                ))
                mBadNetWorkSequenceCount = 0
            }
            in 500..2000 -> {
                wifiStateImageView.setImageResource(isConnectedWifi.switch(
                    trueValue = R.drawable.live_class_icon_wifi_weak,
                    falseValue  = R.drawable.live_class_icon_mobile_weak
                ))
                mBadNetWorkSequenceCount = 0
            }
            in 2000..5000 -> {
                mBadNetWorkSequenceCount++
                wifiStateImageView.setImageResource(isConnectedWifi.switch(
                    trueValue = R.drawable.live_class_icon_wifi_reluctantly,
                    falseValue  = R.drawable.live_class_icon_mobile_reluctantly
                ))
                // Once five slow samples arrive in a row, every further slow sample asks for the
                // tip again; showNetTip limits the toasts to one per two minutes.
                if (mBadNetWorkSequenceCount >= 5) {
                    showNetTip(mNetWorkTerrible)
                }
            }
            in 5000..Integer.MAX_VALUE -> {
                mBadNetWorkSequenceCount++
                wifiStateImageView.setImageResource(R.drawable.live_class_icon_wifi_reluctantly)
                if (mBadNetWorkSequenceCount >= 5) {
                    showNetTip(mNetWorkTerrible)
                }
            }
        }
    }

    fun updateNetworkState(state: Int) {
        // 网络断开
        if (context is LiveClassActivity) {
            (context as LiveClassActivity).topToast(mNetworkDisable)
        }
    }

    fun showNetTip(tip: String) {
        // The timestamp starts at 0, so the first tip passes this check; afterwards a tip asked
        // for 90 s after the last shown one is dropped, while one at 130 s is shown.
        if (System.currentTimeMillis() - mLastNetWorkTipShowTimeStamp > DIALOG_SHOW_TIME_DIFF) {
            //提示toast
            mLastNetWorkTipShowTimeStamp = System.currentTimeMillis()
            if (context is LiveClassActivity) {
                (context as LiveClassActivity).topToast(tip)
            }
        }
    }

    // An empty message restores the normal title and background; any other text replaces the title
    // and flickers for ten seconds, ended by a post on the main looper.
    fun showErrorInfo(msg: String) {
        // 显示提示或者隐藏
        if (msg.isEmpty()) {
            //隐藏的时候把文字清除一下
            setBackgroundResource(R.color.main_color)
            courseNameTextView.endFlicker()
            courseNameTextView.text = liveCourseRequestEntity.liveClassStatusBarTitle
        } else {
            courseNameTextView.startFlicker()
            Handler(Looper.getMainLooper()).postDelayed({ courseNameTextView.endFlicker() }, 10000L)
            courseNameTextView.text = msg
            setBackgroundColor(0xffff0000.toInt())
        }
    }

    fun updateBatteryLevel(level: Int, charging: Boolean) {
        // While charging, the method returns before the percentage text is set, so that text keeps
        // its last value.
        if (charging) {
            batteryImageView.setImageResource(R.drawable.icon_battery_charging)
            return
        } else {
            // Levels above 100 or below 0 fall to the else branch and show the full icon.
            when (level) {
                in 0..5 -> batteryImageView.setImageResource(R.drawable.icon_battery_5)
                in 6..10 -> batteryImageView.setImageResource(R.drawable.icon_battery_10)
                in 11..20 -> batteryImageView.setImageResource(R.drawable.icon_battery_20)
                in 21..40 -> batteryImageView.setImageResource(R.drawable.icon_battery_40)
                in 41..60 -> batteryImageView.setImageResource(R.drawable.icon_battery_60)
                in 61..80 -> batteryImageView.setImageResource(R.drawable.icon_battery_80)
                in 81..100 -> batteryImageView.setImageResource(R.drawable.icon_battery_100)
                else -> batteryImageView.setImageResource(R.drawable.icon_battery_100)
            }
        }
        batteryLevel.text = "$level%"
    }

    private var countDownTimer: CountDownTimer? = null

    /**
     * 计时类型：TYPE_CHOICE 或 TYPE_HOMEWORK
     */
    private var mType: Int = -1

    // Starting a new countdown cancels the previous one. CountDownTimer calls onTick once at
    // start, and countDown is decremented before display, so alarmClockTime = 60 first shows the
    // label followed by the text for 59 seconds.
    fun startCountDown(type: Int, label: String, alarmClockTime: Int) {
        mType = type
        countDownTimer?.cancel()
        var countDown: Int = alarmClockTime
        countDownTimer = object : CountDownTimer((alarmClockTime * 1000L), 1000) {
            override fun onFinish() {
                // Homework countdowns never change the title text; only the callback reports their
                // end.
                if (TYPE_HOMEWORK != mType) {
                    courseNameTextView.text = "答题已结束"
                }

                // A cancelled timer does not reach onFinish, so only the latest countdown reports
                // here.
                callback?.invoke(mType)
            }

            override fun onTick(millisUntilFinished: Long) {
                --countDown
                if (TYPE_HOMEWORK != mType) {
                    courseNameTextView.text = "${label}${TimeUtils.getMMSSBySecond(countDown)}"
                }

            }
        }
        countDownTimer?.start()
    }

    fun hideCountDown(type: Int) {
        // Ignored when the running countdown is of another type, so hiding one exam type leaves
        // the other's timer running.
        if (mType != type) return
        countDownTimer?.cancel()
        courseNameTextView.text = liveCourseRequestEntity.liveClassStatusBarTitle
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops ticks from writing into a view that is no longer attached.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private var callback: ((type: Int) -> Unit)? = null

    fun setCountDownEndCallback(callback: (type: Int) -> Unit) {
        this.callback = callback
    }

    // Builds a long toast from the live_class_toast layout with the tip as its only text.
    private fun LiveClassActivity.topToast(tip: String) {
        var toast = Toast(this)
        var mView = View.inflate(this, R.layout.live_class_toast, null)
        val tipTextView = mView.findViewById<TextView>(com.jinshi.student.R.id.tipTextView)
        tipTextView.text = tip
        toast.view = mView
        toast.view.systemUiVisibility = 1024
        toast.setGravity(0x37, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    //课程已进行实时更新
    fun updateStatusBarTime() {
        // The first call anchors the start; elapsedRealtime is unaffected by wall-clock changes.
        // For example, 125500 ms after that call, counting is 125 seconds.
        if (mStartTime < 0) {
            mStartTime = SystemClock.elapsedRealtime()
        }
        val counting = ((SystemClock.elapsedRealtime() - mStartTime) / 1000).toInt()
        timeTV.text = "已开课 ${TimeUtils.formatTime(counting)}"
    }
}
