/*
 * A FrameLayout that inflates a video view and prepares an ExoPlayer to play a bundled raw video
 * once, without controls. Preparing does not start playback: the host calls resumeVideo to play,
 * onPause to pause and onDestroy to release the player. After release the other calls do nothing,
 * because the player reference is null.
 */
package com.dalvator.agencystudent.features.splash

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.dalvator.agencystudent.R

class SplashLayout : FrameLayout {

    private var mExoPlayer: ExoPlayer? = null

    /**
     * Each constructor inflates the same layout into this view before initPlayer, which needs the
     * videoPlayerView that layout contains.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.view_video_play, this)
        initPlayer()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.view_video_play, this)
        initPlayer()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.view_video_play, this)
        initPlayer()
    }

    /**
     *  暂停播放
     */
    private fun pauseVideo() {
        mExoPlayer?.playWhenReady = false
    }

    /**
     *  继续播放视频
     */
    fun resumeVideo() {
        mExoPlayer?.playWhenReady = true
    }

    /**
     *  初始化播放器并加载启动视频
     */
    private fun initPlayer() {
        // Hiding the controller leaves the user no play, pause or seek buttons over the splash
        // video.
        findViewById<PlayerView>(R.id.videoPlayerView).useController = false
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(
            context, DefaultTrackSelector(),
            DefaultLoadControl()
        )
        findViewById<PlayerView>(R.id.videoPlayerView).player = mExoPlayer
        // With repeat off, the video plays through once and does not loop.
        mExoPlayer?.repeatMode = Player.REPEAT_MODE_OFF

        val rawResourceDataSource = RawResourceDataSource(context)
        val rawUri = RawResourceDataSource.buildRawResourceUri(R.raw.splash_video)
        try {
            // Opening the data source resolves its uri, which is read below to build the media
            // source.
            rawResourceDataSource.open(DataSpec(rawUri))
        } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
            e.printStackTrace()
        }

        val dataSourceFactory =
            DefaultDataSourceFactory(context, Util.getUserAgent(context, "myExoPlayer"))
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(rawResourceDataSource.uri!!)
        // playWhenReady is not set here, so the video only loads; resumeVideo starts it.
        mExoPlayer?.prepare(videoSource)
    }

    /**
     *  释放播放器
     */
    fun onDestroy() {
        releasePlayer()
    }

    /**
     *  暂停播放
     */
    fun onPause() {
        pauseVideo()
    }

    /**
     * 释放资源
     */
    private fun releasePlayer() {
        mExoPlayer?.release()
        // Nulling the field makes later resumeVideo and onPause calls no-ops through their safe
        // calls.
        mExoPlayer = null
    }
}
