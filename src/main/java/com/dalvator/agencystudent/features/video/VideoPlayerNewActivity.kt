/*
 * Plays a single video from an intent-supplied URL in a forced-landscape, screen-on activity,
 * using an ExoPlayer bound to the layout's player view. Intent extras are read in beforeOnCreate,
 * then initialize builds the views and starts the player only when a path is present. Player state
 * changes drive the UI: playing hides the start icon and schedules the optional marquee, while
 * pausing shows the icon and cancels it. Lifecycle callbacks pause and resume the player, and
 * onDestroy cancels the marquee before releasing the player.
 */
package com.dalvator.agencystudent.features.video

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.WindowManager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.NavigationBarType
import com.gyf.immersionbar.OnNavigationBarListener
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.onGlobalLayout
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import kotlinx.android.synthetic.main.activity_video_player.*

/**
 * description: 视频播放
 */
@Route(path = NavigatorProtocol.VIDEO_VIEWER_PAGE_NEW)
class VideoPlayerNewActivity : StudentBaseActivity() {

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Runs before the layout is set, so the window flags, the landscape orientation and the
        // intent extras are in place before initialize reads them.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        this.run {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        ImmersionBar.with(this)
                .setOnNavigationBarListener(object : OnNavigationBarListener {
                    // Whenever the system navigation bar reappears, it is hidden again two seconds
                    // later, which keeps playback full screen.
                    override fun onNavigationBarChange(show: Boolean, type: NavigationBarType) {
                        if (show) {
                            Logger.d("hideNavigationBar delayMillis 2000")
                            postRunInMain({
                                hideNavigationBar()
                            }, 2000L)
                        }
                    }
                })
                .init()

        // Any of these extras may be null; initView and initData check the title, the marquee text
        // and the path before using them.
        mVideoPath = intent.getStringExtra(VIDEO_Url)
        mVideoTitle = intent.getStringExtra(VIDEO_TITLE)
        mIsShowMarquee = intent.getBooleanExtra(IS_SHOW_MARQUEE, false)
        mMarqueeMessage = intent.getStringExtra(MARQUEE_MESSAGE)
        ARouter.getInstance().inject(this)
    }

    /**
     * 隐藏导航栏
     */
    private fun hideNavigationBar() {
        val barConfig = ImmersionBar.with(this)
        barConfig.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
        barConfig.init()
    }

    override fun layoutId(): Int = R.layout.activity_video_player

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    /**
     * 暂停视频
     */
    private fun pauseVideo() {
        // Changing playWhenReady fires onPlayerStateChanged below, which updates the start icon
        // and the marquee, so pause and resume need no UI code of their own.
        mExoPlayer?.playWhenReady = false
    }

    /**
     * 继续播放视频
     */
    private fun resumeVideo() {
        mExoPlayer?.playWhenReady = true
    }

    private fun initPlayer() {
        videoPlayerView.useController = true

        // The player is created only here, so it stays null when initData finishes early; pause,
        // resume and release use safe calls for that reason.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this@VideoPlayerNewActivity, DefaultTrackSelector(), DefaultLoadControl())
        videoPlayerView.player = mExoPlayer  //将播放器的画面输出到视频载体就是这个 PlayView
        mExoPlayer!!.repeatMode = Player.REPEAT_MODE_OFF
        // The back button is shown and hidden together with the player's own controls.
        videoPlayerView.setControllerVisibilityListener { visibility ->
            if (visibility == View.VISIBLE) {
                backBtn.beVisible()
            } else {
                backBtn.beGone()
            }
        }
        mExoPlayer!!.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
                super.onTimelineChanged(timeline, manifest, reason)
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                toast("播放失败")
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The branch depends only on playWhenReady, so buffering with play requested
                // counts as playing and keeps the marquee running.
                if (playWhenReady) {//播放/缓冲
                    mIsStop = false
                    startPlayIcon.beGone()
                    delayStartAnimation()
                } else {//暂停
                    startPlayIcon.beVisible()
                    mIsStop = true
                    stopAnimation()
                }
            }
        })

        val videoPath = Uri.parse(mVideoPath)
        // The user agent sent with HTTP requests is built from the application's package name.
        val dataSourceFactory = DefaultDataSourceFactory(applicationContext, Util.getUserAgent(applicationContext, StudentApplication.getAppContext().packageName))
        // The concatenating source here wraps exactly one progressive source, so playback is a
        // single item and, with repeat off, stops at its end.
        val videoSource = ConcatenatingMediaSource()
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoPath)
        videoSource.addMediaSource(mediaSource)
        mExoPlayer!!.prepare(videoSource)
        // Setting playWhenReady right after prepare starts playback as soon as enough data is
        // buffered.
        resumeVideo()//准备好直接播放
    }

    private fun initData() {
        // A null or empty path closes the activity at once, and the player is never built.
        if (mVideoPath.isNullOrEmpty()) {
            finish()
        } else {
            initPlayer()
        }
    }

    private fun initView() {
        if (!mMarqueeMessage.isNullOrEmpty()) {
            marqueeTV.text = mMarqueeMessage
        }
        startPlayIcon.setNoDoubleClickCallback {
            resumeVideo()
        }
        if (mVideoTitle.isNullOrEmpty()) {
            videoTitleTV.beGone()
        } else {
            videoTitleTV.beVisible()
            videoTitleTV.text = mVideoTitle
        }
        oneBtn.setNoDoubleClickCallback {
            // The 1X and 2X buttons set the playback speed, copy the label onto the speed button
            // and close the speed menu.
            mExoPlayer!!.playbackParameters = PlaybackParameters(1.0f)
            fastSpeedButton.text = "1X"
            fastSpeedLayout.beGone()
        }
        twoBtn.setNoDoubleClickCallback {
            mExoPlayer!!.playbackParameters = PlaybackParameters(2.0f)
            fastSpeedButton.text = "2X"
            fastSpeedLayout.beGone()
        }
        fastSpeedButton.setNoDoubleClickCallback {
            if (fastSpeedLayout.visibility == View.VISIBLE) {
                fastSpeedLayout.beGone()
            } else {
                fastSpeedLayout.beVisible()
            }
        }

        backBtn.setNoDoubleClickCallback {
            finish()
        }
    }

    private var mIsShowMarquee = false//是否显示跑马灯
    private var mAnimationWidth = 0//跑马灯文字的宽度
    private var mIsStartAnimation = false//是否已经开启动画
    private var mIsStop = false //是否已经暂停
    private var mScreenWidth = 0//屏幕的宽度

    /**
     * 延迟开启
     */
    private fun delayStartAnimation() {
        // When the marquee is enabled, the text is placed at the root view's right edge after
        // layout, so it starts off screen, and startAnimation is scheduled one second later.
        if (mIsShowMarquee) {
            marqueeTV.onGlobalLayout {
                marqueeTV.beVisible()
                marqueeTV.translationX = rootView.width.toFloat()

                // mIsStartAnimation ensures only one delayed start is queued even if layout passes
                // or play events repeat.
                if (mIsStartAnimation) {
                } else {
                    mIsStartAnimation = true
                    postRunInMain({
                        // Widths are measured only once, on the first run, and are reused by later
                        // starts.
                        if (mScreenWidth <= 0) {
                            mScreenWidth = rootView.width
                        }
                        if (mAnimationWidth <= 0) {
                            mAnimationWidth = marqueeTV.width
                        }
                        // Rechecking the flag skips the start if stopAnimation ran during the
                        // one-second delay, and the null check prevents a second animator.
                        if (mIsStartAnimation && mAnimation == null) {
                            startAnimation()
                        }
                    }, 1000L)
                }
            }
        }
    }

    private fun stopAnimation() {
        // Clearing the flag lets the next play event schedule a fresh start.
        mIsStartAnimation = false
        if (mIsShowMarquee) {
            mAnimation?.run {
                cancel()
                mAnimation = null
            }
        }
        // INVISIBLE rather than GONE keeps the text's measured width for the next run.
        marqueeTV.beInvisible()
    }

    private var mAnimation: ValueAnimator? = null

    /**
     * 开始动画
     */
    private fun startAnimation() {
        marqueeTV.translationX = mScreenWidth.toFloat()
        // The animator runs from 0 to text width plus screen width. For example, with a 1920
        // screen and 400 text, it runs 0 to 2320, so translationX goes from 1920, just past the
        // right edge, to -400, fully past the left edge.
        mAnimation = ValueAnimator.ofInt(0, (mAnimationWidth + mScreenWidth))
        // Each pass takes 30 seconds and repeats until it is cancelled in stopAnimation.
        mAnimation?.duration = 30 * 1000.toLong()
        mAnimation?.repeatCount = ValueAnimator.INFINITE
        mAnimation?.addUpdateListener { animation: ValueAnimator ->
            val move: Int =
                    animation.animatedValue.toString().toInt()
            marqueeTV.translationX = (mScreenWidth - move).toFloat()
        }
        mAnimation?.start()
    }

    private var mExoPlayer: ExoPlayer? = null
    private var mVideoTitle: String? = null
    private var mVideoPath: String? = null
    private var mMarqueeMessage: String? = null

    companion object {
        const val VIDEO_Url = "VideoUrl"
        const val VIDEO_TITLE = "VideoTitle"
        const val IS_SHOW_MARQUEE = "isShowMarquee"
        const val MARQUEE_MESSAGE = "marquee_message"
        const val MSG_UPDATE_PROGRESS = 0
        const val MSG_UPDATE_PROGRESS_DELAY = 150L
    }

    override fun onPause() {
        super.onPause()
        pauseVideo()
    }

    override fun onResume() {
        super.onResume()
        resumeVideo()
    }

    override fun onDestroy() {
        // The marquee animator is cancelled before the player is released, so its update listener
        // stops moving the text view.
        stopAnimation()
        releasePlayer()
        super.onDestroy()
    }

    private fun releasePlayer() {
        mExoPlayer?.release()
        // Nulling the reference turns any later pause or resume call into a no-op.
        mExoPlayer = null
    }
}
