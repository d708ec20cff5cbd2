/*
 * A RelativeLayout that records a short microphone test clip and shows the live input level as two
 * rows of six bars. startRecord configures a MediaRecorder that writes to a fixed file, then
 * starts a polling loop. Every 300 ms, repeatGetVolume reschedules itself and calls
 * updateMicStatus, which turns the recorder's peak amplitude into a level from 0 to 6 for
 * updateVolumeAnimation to paint. stopRecord clears mIsStarting; the loop sees this on its next
 * tick, greys all bars and stops. mMediaRecorder and mIsStarting are the state all these methods
 * share.
 */
package com.dalvator.agencystudent.features.profile.device

import android.Manifest
import android.content.Context
import android.media.MediaRecorder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.core.base.BaseActivity
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.utils.Logger
import com.yanzhenjie.permission.AndPermission
import java.io.File
import java.io.IOException

class TestMicrophoneLayout : RelativeLayout {

    /**
     * 1 × 60 × 1000 = 60000 milliseconds, passed to setMaxDuration in startRecord.
     */
    private val MAX_LENGTH =  1 * 60 * 1000    // 最大录音时长1分钟

    private var mMediaRecorder: MediaRecorder? = null
    /**
     * Six bars per side, ordered from level 1 to level 6; a bar's position in the list decides
     * when it lights.
     */
    private lateinit var mLeftAnimationView: ArrayList<View>
    private lateinit var mRightAnimationView: ArrayList<View>
    /**
     * True only between a successful start() and stopRecord; the polling loop keeps rescheduling
     * only while it is true.
     */
    private var mIsStarting = false
    private lateinit var mActivity : BaseActivity


    /**
     * All three constructors repeat the same setup, so any change to it has to be made in each of
     * them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_device_setting_microphone, this)
        mLeftAnimationView = arrayListOf<View>(
                findViewById(R.id.leftLevel1),findViewById(R.id.leftLevel2),findViewById(R.id.leftLevel3),
                findViewById(R.id.leftLevel4),findViewById(R.id.leftLevel5),findViewById(R.id.leftLevel6)
        )

        mRightAnimationView = arrayListOf<View>(
                findViewById(R.id.rightLevel1),findViewById(R.id.rightLevel2),findViewById(R.id.rightLevel3),
                findViewById(R.id.rightLevel4),findViewById(R.id.rightLevel5),findViewById(R.id.rightLevel6)
        )
        // The context must be a BaseActivity; any other context makes this cast throw, and the
        // view cannot be constructed.
        mActivity = getContext() as BaseActivity
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_device_setting_microphone, this)
        mLeftAnimationView = arrayListOf<View>(
                findViewById(R.id.leftLevel1),findViewById(R.id.leftLevel2),findViewById(R.id.leftLevel3),
                findViewById(R.id.leftLevel4),findViewById(R.id.leftLevel5),findViewById(R.id.leftLevel6)
        )

        mRightAnimationView = arrayListOf<View>(
                findViewById(R.id.rightLevel1),findViewById(R.id.rightLevel2),findViewById(R.id.rightLevel3),
                findViewById(R.id.rightLevel4),findViewById(R.id.rightLevel5),findViewById(R.id.rightLevel6)
        )
        mActivity = getContext() as BaseActivity
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_device_setting_microphone, this)
        mLeftAnimationView = arrayListOf<View>(
                findViewById(R.id.leftLevel1),findViewById(R.id.leftLevel2),findViewById(R.id.leftLevel3),
                findViewById(R.id.leftLevel4),findViewById(R.id.leftLevel5),findViewById(R.id.leftLevel6)
        )

        mRightAnimationView = arrayListOf<View>(
                findViewById(R.id.rightLevel1),findViewById(R.id.rightLevel2),findViewById(R.id.rightLevel3),
                findViewById(R.id.rightLevel4),findViewById(R.id.rightLevel5),findViewById(R.id.rightLevel6)
        )
        mActivity = getContext() as BaseActivity
        initListener()
    }

    private fun initListener() {
    }

    fun startRecord()
    {
        // Without RECORD_AUDIO the call returns quietly: no permission request is made and
        // mIsStarting is left unchanged.
        if (!AndPermission.hasPermissions(mActivity, Manifest.permission.RECORD_AUDIO)) {
            return
        }

        // After a normal stopRecord the field is null, so each new test gets a fresh recorder.
        if ( mMediaRecorder == null) {
            mMediaRecorder = MediaRecorder()
        }

        try {
            //这几个顺序不能改变，切记
            mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
            // 设置编码格式
            mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // The file name is fixed, so each test overwrites the previous clip.
            val audioFile = File(FileUtils.getTestMicDir(), "test.amr")

            mMediaRecorder!!.setOutputFile(audioFile.absolutePath)

            mMediaRecorder!!.setMaxDuration(MAX_LENGTH)

            mMediaRecorder!!.prepare();

            mMediaRecorder!!.start()

            mIsStarting = true
            // Polling starts only after start() has succeeded.
            repeatGetVolume()
        }
        catch (e: IllegalStateException) {
            // A failed setup leaves mIsStarting false, so no polling starts and a later stopRecord
            // returns early.
            mIsStarting = false
            e.printStackTrace()

            Logger.d("录音出错 e=" + e.message)
        }
        catch (e: IOException) {
            mIsStarting = false
            e.printStackTrace()

            Logger.d("录音出错 e=" + e.message )

        }
        catch (e: Exception) {
            mIsStarting = false
            e.printStackTrace()

            Logger.d("录音出错 e=" + e.message)
        }

    }

    private fun repeatGetVolume() {
        // The button serves only as a handler for postDelayed and is looked up again on every
        // tick.
        val recordButton = findViewById<ImageView>(R.id.recordButton)
        recordButton.postDelayed({
            // The first tick after the flag is cleared paints every bar grey and does not
            // reschedule, which ends the loop.
            if (!mIsStarting)
            {
                updateVolumeAnimation(0);
            }
            else
            {
                // The next tick is queued before the level is read.
                repeatGetVolume();
                updateMicStatus();
            }
        }, 300)
    }

    fun stopRecord() {
        if (!mIsStarting) {
            return
        }

        if (mMediaRecorder == null) {
            return
        }

        // The flag is cleared before stop() so that polling ends even if stop() throws. Any such
        // exception is logged, and in that case mMediaRecorder is released so the next
        // startRecord creates a new one.
        mIsStarting = false
        try {
            mMediaRecorder!!.stop()
            mMediaRecorder!!.reset()
            mMediaRecorder!!.release()
            mMediaRecorder = null

        } catch (e: Exception) {
            Logger.d("录音出错 e=" + e.message)
            mMediaRecorder!!.release()
            mMediaRecorder = null
        }
    }

    private fun updateMicStatus() {
        if (mMediaRecorder != null) {
            // maxAmplitude gives the peak since the previous call, so each tick measures roughly
            // the last 300 ms. Dividing by 1 leaves the value unchanged.
            val ratio = (mMediaRecorder!!.maxAmplitude / 1).toDouble()
            var db = 0.0// 分贝
            // Amplitudes of 0 or 1 stay at 0 dB, which avoids log10(0). For example, an amplitude
            // of 1000 gives 20 × 3 = 60, which is level 3.
            if (ratio > 1) {
                db = 20 * Math.log10(ratio)
            }
            val volume = db.toInt()
            // volume is never negative. The bands map 0 to level 0, 1–40 to level 1, then each
            // further 10 dB to one more level, with 81 and above giving level 6. For example, a
            // peak of 32767 gives about 90, which is level 6.
            if(volume == 0) {
                updateVolumeAnimation(0)
            } else if(1 <= volume && 40 >= volume) {
                updateVolumeAnimation(1)
            } else if(41 <= volume && 50 >= volume) {
                updateVolumeAnimation(2)
            } else if(51 <= volume && 60 >= volume) {
                updateVolumeAnimation(3)
            } else if(61 <= volume && 70 >= volume) {
                updateVolumeAnimation(4)
            } else if(71 <= volume && 80 >= volume) {
                updateVolumeAnimation(5)
            } else if(81 <= volume && Int.MAX_VALUE >= volume) {
                updateVolumeAnimation(6)
            }
        }
    }

    /**
     * Lights the first _position bars on each side blue and greys the rest, so 0 greys every bar
     * and 6 lights them all. The pre-increment makes i count from 1.
     */
    private fun updateVolumeAnimation(_position: Int) {
        var i = 0
        mLeftAnimationView.forEach {
            if (++i <= _position){
                it.setBackgroundColor(context.getColorExt(R.color.blue_3a78e6))
            }else{
                it.setBackgroundColor(context.getColorExt(R.color.gray_d8d8d8))
            }
        }
        i = 0
        mRightAnimationView.forEach {
            if (++i <= _position){
                it.setBackgroundColor(context.getColorExt(R.color.blue_3a78e6))
            }else{
                it.setBackgroundColor(context.getColorExt(R.color.gray_d8d8d8))
            }
        }
    }

}
