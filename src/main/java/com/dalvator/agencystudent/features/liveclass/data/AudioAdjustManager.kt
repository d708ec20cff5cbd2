/*
 * Keeps the phone's voice-call and music stream volumes in step for a live class. init reads both
 * streams' maxima from AudioManager and caches their ratio in this singleton's mutable fields.
 * Each adjusting or querying entry point runs init first if it has not run yet. Raising or
 * lowering moves the call volume by one step and clamps it, then adjustVolume writes the call
 * level plus a ratio-scaled music level.
 */
package com.dalvator.agencystudent.features.liveclass.data

import android.media.AudioManager

import com.dalvator.common.utils.Logger

object AudioAdjustManager {
    /**
     * Amount added or subtracted per raise or lower call; it is a Double, so the sum is truncated
     * back to Int before it is applied.
     */
    var mAdjustStep = 1.0

    //通话音量
    var mMaxCallVolume = 1

    //音乐音量和通话音量比例关系
    var mMusicRatioPreCall = 1.0

    //通话音量最大值的一半
    var mHalfOfMaxCallVolume = 1.0 * mMaxCallVolume / 2

    //这里用来转换rtm音量的比例
    var mTransformRtmRatio = 200 / mHalfOfMaxCallVolume

    //用户设置的音量
    var mUserAdjustVolueInMyApp = 5

    /**
     * Set only by init; callers test it so stream maxima are read before any ratio is used.
     */
    var mIsInit = false

    fun init(audioManager: AudioManager) {
        mIsInit = true
        mMaxCallVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        // Example: a music max of 15 and a call max of 7 give 15 / 7 ≈ 2.143 music units per call
        // unit.
        mMusicRatioPreCall = 1.0 *
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / mMaxCallVolume
        mHalfOfMaxCallVolume = 1.0 * mMaxCallVolume / 2
        mTransformRtmRatio = 200 / mHalfOfMaxCallVolume
    }

    private fun getCurrentCallVolume(audioManager: AudioManager): Int {
        return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
    }

    fun raiseListenerVolume(audioManager: AudioManager): Int {
        return adjustVolumeByStep(audioManager, true)
    }

    fun lowListenerVolume(audioManager: AudioManager): Int {
        return adjustVolumeByStep(audioManager, false)
    }

    /**
     * Records nextCallVolume as the user's level, then sets music to nextCallVolume times the
     * ratio, truncated. For example, 7 gives 15.
     */
    fun adjustVolume(audioManager: AudioManager, nextCallVolume: Int) {
        if (!mIsInit) {
            init(audioManager)
        }
        mUserAdjustVolueInMyApp = nextCallVolume
        val mixVolume = nextCallVolume * mMusicRatioPreCall
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            mixVolume.toInt(),
            AudioManager.FLAG_PLAY_SOUND
        )
        audioManager.setStreamVolume(
            AudioManager.STREAM_VOICE_CALL,
            nextCallVolume,
            AudioManager.FLAG_PLAY_SOUND
        )
    }


    private fun adjustVolumeByStep(audioManager: AudioManager, isAdd: Boolean): Int {
        if (!mIsInit) {
            init(audioManager)
        }
        // Example: current 5, adding gives 6.0. The result is then held within 2 and
        // mMaxCallVolume. The upper clamp runs last, so it wins when the maximum is below 2.
        var nextCallVolume = getCurrentCallVolume(audioManager) + mAdjustStep * if (isAdd) 1 else -1
        if (nextCallVolume < 2) {
            nextCallVolume = 2.0
        }
        if (nextCallVolume > mMaxCallVolume) {
            nextCallVolume = mMaxCallVolume.toDouble()
        }
        adjustVolume(audioManager, nextCallVolume.toInt())
        return nextCallVolume.toInt()
    }

    fun getInitVolume(audioManager: AudioManager): Int {
        if (!mIsInit) {
            init(audioManager)
        }
        // Takes the louder stream in music units, then converts it back to call units. Example:
        // music 9, call 3 and ratio 2.143 give max(9, 6.43) / 2.143 = 4.2, which becomes 4.
        var volume = (Math.max(
            1.0 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
            1.0 * audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * mMusicRatioPreCall
        ) / mMusicRatioPreCall).toInt()
        // Uses integer halving: with a maximum of 7 the threshold is 3, so a level of 2 is
        // replaced by 5.
        if (volume < mMaxCallVolume / 2) {
            volume = mMaxCallVolume / 2 + 2
        }
        return volume
    }

    /**
     * Logs current/max for the music, call and system streams; any Exception raised while reading
     * or logging is caught and dropped.
     */
    fun recordVolumeInfo(audioManager: AudioManager) {
        try {
            val musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            val currentStreamVolume =
                audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
            Logger.d(
                "musicVolume:" + musicVolume + "/" + audioManager.getStreamMaxVolume(
                    AudioManager.STREAM_MUSIC
                ) + ",callVolume:" + callVolume + "/" + audioManager.getStreamMaxVolume(
                    AudioManager.STREAM_VOICE_CALL
                ) + ",systemCurVolume:" + currentStreamVolume + "/" + audioManager.getStreamMaxVolume(
                    AudioManager.STREAM_SYSTEM
                )
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Returns 100 whatever audioManager and callVolume are.
     */
    fun callVolumeToRtmVolume(audioManager: AudioManager, callVolume: Int): Int {
        //全量 rtm 音量最大值为100
        return 100
    }

}
