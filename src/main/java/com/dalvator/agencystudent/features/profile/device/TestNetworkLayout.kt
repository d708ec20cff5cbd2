/*
 * Runs a timed network check inside a custom view: starting it launches a last-mile probe on an
 * RtcEngine and a 200-step, 50 ms coroutine timer that fills a circular progress view. Engine
 * callbacks store the probe's round-trip time in mRtt. When the timer reaches its last step, the
 * probe is stopped and that time decides the result colours, the quality label and the Boolean
 * passed to the completion callback. mIsStart is the shared flag: it blocks a second start, and
 * clearing it halts the timer.
 */
package com.dalvator.agencystudent.features.profile.device

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.agencystudent.R
import com.dalvator.common.core.base.BaseActivity
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.internal.LastmileProbeConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestNetworkLayout : RelativeLayout, TestNetworkEventHandler {
    private val mActivity: BaseActivity
    private var mOnStart: (() -> Unit)? = null
    private var mOnCompleted: ((Boolean) -> Unit)? = null

    /**
     * Every constructor inflates the same layout, casts the context to BaseActivity (any other
     * context throws ClassCastException), wires the retry button and creates the engine. The
     * property initializers below run before this body, so mRtcEngine is not reset to null
     * afterwards.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_setting_test_network, this)
        mActivity = context as BaseActivity
        initListener()
        createRtcEngine()
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_device_setting_test_network, this)
        mActivity = context as BaseActivity
        initListener()
        createRtcEngine()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_device_setting_test_network, this)
        mActivity = context as BaseActivity
        initListener()
        createRtcEngine()
    }

    /**
     * mQuality keeps the last value from onLastmileQuality; mRtt holds the probe's round-trip time
     * in ms, with 0 meaning no result yet.
     */
    private var mQuality: Int = -1
    private var mRtt: Int = 0
    private lateinit var mEngineEventHandler: MyEngineEventHandler
    private var mRtcEngine: RtcEngine? = null
    private var mIsStart = false

    private fun createRtcEngine() {
        mEngineEventHandler = MyEngineEventHandler()
        val applicationContext = context.applicationContext
        // The handler is bound to this layout before RtcEngine.create receives it.
        mEngineEventHandler.bindEventHandler(this@TestNetworkLayout)
        mRtcEngine =
            RtcEngine.create(applicationContext, "YOUR_AGORA_APP_ID", mEngineEventHandler)
    }

    fun startTestNetwork() {
        // Guard against a second probe and a second timer while one run is active.
        if (mIsStart) return
        // Clear the previous run's time so that handleResult can tell when no probe result
        // arrived.
        mRtt = 0
        val config = LastmileProbeConfig()
        config.probeUplink = true
        config.probeDownlink = true
        config.expectedUplinkBitrate = 5000
        config.expectedDownlinkBitrate = 5000
        mRtcEngine?.startLastmileProbeTest(config)
        mIsStart = true
        findViewById<LinearLayout>(R.id.mResultLayout).beGone()
        findViewById<TextView>(R.id.mProgressTV).text = "0%"
        findViewById<TextView>(R.id.mProgressTV).beVisible()
        findViewById<ProgressView>(R.id.mProgressView).updateDegree(0f)
        findViewById<ProgressView>(R.id.mProgressView).updateColor(Color.parseColor("#4BC54D"))
        // The timer starts last, after the flag is set, because its loop skips every step while
        // mIsStart is false.
        mOnStart?.invoke()
        startTimer()
    }

    fun bindCallBack(
        onStart: () -> Unit,
        onCompleted: (Boolean) -> Unit
    ) {
        mOnStart = onStart
        mOnCompleted = onCompleted
    }

    fun stopLastmileProbeTest() {
        // Clearing the flag first makes the timer's remaining iterations return at once, so a
        // stopped run never reaches handleResult.
        if (!mIsStart) return
        mIsStart = false
        mRtcEngine?.stopLastmileProbeTest()
    }

    /**
     * At 50 ms per step, 200 steps give about 10 seconds per test.
     */
    internal var mRepeat = 200
    private fun startTimer() {
        GlobalScope.launch(Dispatchers.Main) {
            repeat(mRepeat) { mTimer ->
                if (!mIsStart) return@repeat
                delay(50)
                updateProgress(mTimer + 1)
                Logger.d("mRepeat = $mTimer")
                // Only the final step (mTimer 199 when mRepeat is 200) stops the probe and shows
                // the result, using whatever mRtt the probe callback has stored by then.
                if (mTimer + 1 == mRepeat) {
                    stopLastmileProbeTest()
                    handleResult()
                }
            }
        }
    }

    private fun handleResult() {
        findViewById<LinearLayout>(R.id.mResultLayout).beVisible()
        findViewById<TextView>(R.id.mProgressTV).beGone()
        // No probe result received: fall back to a poor round-trip time
        if (mRtt == 0) mRtt = 460
        findViewById<TextView>(R.id.mRttTextView).text = "${mRtt}ms"
        var color = mActivity.getColorExt(R.color.c_4bc54d)
        // The threshold is inclusive for a good result: 120 ms passes with onCompleted(true),
        // while 121 ms or the 460 ms fallback fails with false. The callback runs before the views
        // are recoloured.
        if (mRtt > 120) {
            mOnCompleted?.invoke(false)
            color = mActivity.getColorExt(R.color.red_ff9a3d)
            findViewById<TextView>(R.id.qualityTextView).text = "较差"
        } else {
            mOnCompleted?.invoke(true)
            color = mActivity.getColorExt(R.color.c_4bc54d)
            findViewById<TextView>(R.id.qualityTextView).text = "良好"
        }
        findViewById<ProgressView>(R.id.mProgressView).updateColor(color)
        findViewById<ProgressView>(R.id.mProgressView).postInvalidate()
        findViewById<TextView>(R.id.mRttTextView).setTextColor(color)
        findViewById<TextView>(R.id.qualityTextView).setTextColor(color)
    }

    private fun updateProgress(mTimer: Int) {
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                // Integer math: step 100 of 200 gives 100 * 360 / 200 = 180 degrees and 100 / 2 =
                // 50%, and step 200 gives 360 degrees and 100%.
                findViewById<ProgressView>(R.id.mProgressView).updateDegree((mTimer * 360 / mRepeat).toFloat())
                findViewById<TextView>(R.id.mProgressTV).text = (mTimer / 2).toString() + "%"
            }
        }

    }

    private fun initListener() {

        // Retry reuses startTestNetwork, so the mIsStart guard ignores it while a run is in
        // progress.
        findViewById<TextView>(R.id.retryTextView).setNoDoubleClickCallback {

            startTestNetwork()
        }
    }

    override fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult?) {
        // A null result stores 0, which handleResult later turns into the 460 ms fallback. A
        // result that arrives after the timer ends is never shown, since the next start resets
        // mRtt.
        mRtt = result?.rtt ?: 0
        Logger.d("rtt = ${result?.rtt}  上行丢包率 = ${result?.uplinkReport?.packetLossRate} " + "下行丢包率=${result?.downlinkReport?.packetLossRate}")
    }


    override fun onLastmileQuality(quality: Int) {
        // The label is built on the main thread and is only logged.
        mQuality = quality
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                val error = getNetworkQualityDescription(quality)
                val disText: String = "onLastmileQuality quality: $error"
                Logger.d("onLastmileQuality = $disText")
            }
        }
    }


    /**
     * Maps quality codes 1 to 5 to labels; any other value, such as 0, gets the fallback label.
     */
    private fun getNetworkQualityDescription(quality: Int): String = when (quality) {
        1 -> {
            "很好"
        }
        2 -> {
            "良好"
        }
        3 -> {
            "一般"
        }
        4 -> {
            "差"
        }
        5 -> {
            "非常差"
        }
        else -> "未知"
    }


}
