/*
 * Plays an RTMP live class stream in a GSY video player view and scrolls a watermark text across
 * it. init(url) sets the source, fills the marqueeTV text from LoginManager.privatePhoneNumber and
 * schedules the marquee three seconds later. start() begins playback and pause() halts it, and
 * both update a flag that isPlaying reports. Player errors are logged and passed to the callback
 * given to setPlayStatusCallback. releaseAll() clears the pending marquee post and cancels the
 * animator before releasing the player.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.utils.Logger
import com.jinshi.student.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class LiveClassRTMPlayer : StandardGSYVideoPlayer {
    companion object {
        public const val TAG = "LiveClassRTMPlayer"
    }

    /**
     * Bound to the looper of the constructing thread; it carries the delayed marquee start, which
     * releaseAll removes so it cannot fire after release.
     */
    private val mHandler = Handler()
    private var layoutManager: LinearLayoutManager? = null

    private var mMarqueeTextView: TextView? = null
    private var mAnimation: ValueAnimator? = null

    private var mPlayStatusCallBack: PlayStatusCallBack? = null

    /**
     * Stays -1 until the first start(); later starts keep that first timestamp.
     */
    private var mStartTime: Long = -1

    /**
     * Changed only by start and pause; onError leaves it as it was.
     */
    private var mIsPlaying = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, fullFlag: Boolean) : super(context, fullFlag)

    interface PlayStatusCallBack {
        fun onError()
    }

    override fun init(context: Context) {
        super.init(context)
    }

    override fun onError(what: Int, extra: Int) {
        Logger.e("LiveClassRTMPlayer  :  what  =  $what   , extra  =  $extra   ")
        mPlayStatusCallBack?.onError()
    }

    fun init(url: String) {
        setUp(url, true, "")
        mMarqueeTextView = findViewById<TextView>(R.id.marqueeTV)
        mMarqueeTextView!!.text = "学生" + LoginManager.privatePhoneNumber + "正在观看        版权所有，禁止盗版"
        // startAnimation reads the widths of the text and its parent, which are zero before
        // layout, so the call is deferred three seconds.
        mHandler.postDelayed({ startAnimation() }, 3000)
    }

    /**
     * Consumes every touch without dispatching it, so neither the player controls nor any child
     * receives touches.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    fun start() {
        if (mStartTime < 0) {
            mStartTime = SystemClock.elapsedRealtime()
        }
        startPlayLogic()
        mIsPlaying = true
    }

    fun pause() {
        super.onVideoPause()
        mIsPlaying = false
    }

    public fun isPlaying(): Boolean {
        return mIsPlaying
    }

    fun releaseAll() {
        mHandler.removeCallbacksAndMessages(null)
        stopAnimation()
        release()
    }

    private fun stopAnimation() {
        if (mAnimation != null) {
            mAnimation!!.cancel()
            mAnimation = null
        }
    }

    private fun startAnimation() {
        if (mMarqueeTextView == null) {
            return
        }
        // Runs from the parent's right edge until the text is fully off the left: with a 1080 px
        // parent and 600 px text the value goes from 1080 to -600 over 30 s, then repeats.
        mAnimation = ValueAnimator.ofInt(
            (mMarqueeTextView!!.parent as View).width, -mMarqueeTextView!!.width
        )
        mAnimation!!.duration = 30 * 1000.toLong()
        mAnimation!!.repeatCount = ValueAnimator.INFINITE
        mAnimation!!.addUpdateListener { animation ->
            if (mMarqueeTextView != null) {
                // animatedValue is a boxed Int, so it is converted through its string to get the
                // float translation.
                mMarqueeTextView!!.translationX = (animation.animatedValue.toString()).toFloat()
            }
        }
        mAnimation!!.start()
    }

    /**
     * The GSY base class inflates this layout; it must contain a TextView with id marqueeTV, or
     * the non-null assertion in init(url) throws.
     */
    override fun getLayoutId(): Int {
        return com.dalvator.agencystudent.R.layout.view_live_class_rtmp_player
    }

    /**
     * set player status callback
     */
    public fun setPlayStatusCallback(callback: PlayStatusCallBack) {
        mPlayStatusCallBack = callback
    }
}
