/*
 * Inflates a play/stop control that loops a bundled audio clip through MediaPlayer. If the music
 * stream is below half its maximum, it first raises it to half, then starts playing as soon as the
 * view is built. The isPlaying flag links the parts: playVoice sets it, stopPlayVoice clears it
 * and releases the player, and a 400 ms animation loop reads it to cycle three icons. When the
 * flag is cleared, that loop restores the idle label and icon. stopPlay lets the host release the
 * player from outside.
 */
package com.dalvator.agencystudent.features.profile.device

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.renrezo.android.ktx.core.app.getDrawableFromRes

import com.dalvator.agencystudent.R
import com.dalvator.common.core.base.BaseActivity
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger

class TestAudioLayout : RelativeLayout {
    private val mActivity: BaseActivity
    private var mediaPlayer:MediaPlayer?=null
    private var mPlayAnimationNumber=0
    private var isPlaying=false
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )
    init {
        LayoutInflater.from(context).inflate(R.layout.view_device_setting_play_audio, this)
        // The view only works inside a BaseActivity; any other context throws ClassCastException
        // here.
        mActivity=context as BaseActivity
        initListener()
        val mAudioManager:AudioManager=mActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var currentVolume= mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        var maxVolume=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        Logger.d("currentVolume =$currentVolume   maxVolume=$maxVolume")
        // Integer halving: with max 15 the target is 7, so a current volume of 5 becomes 7, while
        // 7 or more is left alone.
        if (currentVolume<maxVolume/2){
            val changeVolume=maxVolume/2
            Logger.d("changeVolume =$changeVolume")
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,changeVolume, AudioManager.FLAG_PLAY_SOUND)
        }
        // Playback begins at once, without a tap.
        playOrStop()
    }
    private fun initListener() {
        findViewById<LinearLayout>(R.id.playControlLayout).setNoDoubleClickCallback {
            playOrStop()
        }

    }

    /**
     * 播放audio声音
     */
    private fun playVoice(){
        // A new player is created on each start; create returns null on failure, and the resulting
        // exception is caught below and handled by stopPlayVoice.
        mediaPlayer=MediaPlayer.create(mActivity, R.raw.test_video)
        try {
            mediaPlayer!!.isLooping=true
            isPlaying=true
            mediaPlayer!!.start()
            mediaPlayer!!.setOnPreparedListener {
                Logger.d("准备播放")
                startPlayAnimation()
            }
            mediaPlayer!!.setOnCompletionListener {
                stopPlayVoice()
            }
            // Returning false makes MediaPlayer also call the completion listener after an error.
            mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                stopPlayVoice()
                false
            }
        }catch (e:Exception){
            Logger.d("播放出错")
            stopPlayVoice()
            e.printStackTrace()
        }
    }

    /**
     * 停止播放声音
     */
    private fun stopPlayVoice(){
        // The flag is cleared before the player is touched, so the animation loop winds down even
        // if stop or release throws.
        isPlaying=false
        if (mediaPlayer!=null){
            Logger.d("停止播放...............")
            try {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer=null
            }catch (e:Exception){
                Logger.d("停止播放异常 e="+e.message)
            }

        }
    }

    /**
     * 播放按钮播放和停止
     */
    private fun playOrStop(){
        // Toggles: a tap while playing stops, otherwise it starts.
        if (isPlaying){
            stopPlayVoice()
            return
        }
        playVoice()
    }

    /**
     * 开始播放动画
     */
    private fun startPlayAnimation(){
        // Each call posts one tick 400 ms later; while playing, the tick posts the next one, so
        // the icons change every 400 ms.
        findViewById<ImageView>(R.id.playAnimationIV).postDelayed({
            if (isPlaying){
                findViewById<TextView>(R.id.playTV).text="停止播放"
                mPlayAnimationNumber++
                when(mPlayAnimationNumber%3){
                    0->{
                        findViewById<ImageView>(R.id.playAnimationIV).setImageDrawable(context.getDrawableFromRes(R.drawable.icon_play_sound3))
                    }
                    1->{
                        findViewById<ImageView>(R.id.playAnimationIV).setImageDrawable(context.getDrawableFromRes(R.drawable.icon_play_sound1))
                    }
                    2->{
                        findViewById<ImageView>(R.id.playAnimationIV).setImageDrawable(context.getDrawableFromRes(R.drawable.icon_play_sound2))
                    }
                }
                startPlayAnimation()
                return@postDelayed
            }
            // The first tick after playback stops resets the label, the counter and the icon, and
            // it posts no further tick.
            findViewById<TextView>(R.id.playTV).text="开始播放"
            mPlayAnimationNumber=0
            findViewById<ImageView>(R.id.playAnimationIV).setImageDrawable(context.getDrawableFromRes(R.drawable.icon_play_sound3))
        },400)
    }

    /**
     * 停止播放声音
     */
    fun stopPlay(){
        // Does nothing when already stopped.
        if (isPlaying)
            stopPlayVoice()
    }
}
