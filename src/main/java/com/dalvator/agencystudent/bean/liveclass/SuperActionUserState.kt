/*
 * Holds one live-class participant's media, stage and permission state as a Parcelable record, and
 * classifies the integer bit-flag status words that come with state updates. Most flags are
 * nullable Booleans where null means no value has been set yet, and the short getters treat null
 * as false. The companion groups the single-bit STATE_CHANGE_KEY_ constants into masks, and the
 * change* functions test whether a status word touches a group. equals and hashCode are written
 * out by hand over every constructor property, so both must be extended together when a property
 * is added.
 */
package com.dalvator.agencystudent.bean.liveclass

import android.os.Parcelable
import com.zaltatro.android.logger.Logger
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the parcel code from the primary constructor, so only constructor properties
 * survive a parcel round trip; cause and origin have no defaults and every caller must supply
 * them.
 */
@Parcelize
data class SuperActionUserState(

    //id
    val userID: String = "",
    //视频权限
    var isVideoON: Boolean? = null,
    //音频权限
    var isAudioON: Boolean? = null,
    //黑板权限
    var isWritingEnabled: Boolean? = null,

    /**
     * 黑板权限被收回的原因码，0:正常有权限
     */
    var writingRevokeCode: Int = 0,
    //举手
    var isHandRaised: Boolean? = null,
    //是否在台上
    var isOnStage: Boolean? = null,

    //是否在大屏
    var isBigScreen: Boolean? = null,
    //上台状态
    var userOnStageState: Int = -1,
    //是否进入视频房间（ 进入视频房间才能收到视频和声音）
    var isInTheVideoRoom: Boolean? = null,

    /**
    * 是否被随机抽到  (1:被抽到回答问题  0:没被抽到)
    * */
    var isRandomlyPicked: Int? = 0,

    /**
     * 回调首帧
     * */
    var isFrameDecoded: Boolean? = null,

    /**
     * 播放视频
     * */
    var isPlayVideo: Boolean? = null,

    /**
     * 是否在前排
     * */
    var isInFrontSeat: Boolean = false,

    /**
     * 是否渲染成功
     */
    var isRenderFrame: Boolean? = null,

    /**
     * 当前窗口是否降级
     */
    var isFallback: Boolean? = null,

    /**
     *  音视频是否卡顿或网络差
     */
    var isAVStuckOrPoor: Boolean? = null,

    /**
     * 视频状态，false代表该音视频被禁用
     * */
    var videoStatusFromTeacher: Boolean = true,

    /**
     * 音频状态，false代表该音视频被禁用
     * */
    var audioStatusFromTeacher: Boolean = true,
    /**
     * 当前学生名称
     */
    var userNickName: String = "",


    /**
     * 状态改变原因
     */
    var cause: UserStateChangeCause,

    /**
     * 当前用户状态的来源
     */
    var origin: String

) : Parcelable {


    /**
     * 是否是公共状态(代表全体用户)
     */
    fun isForAllUsers(): Boolean = userID == ""


    /**
     * This accessor and the ones below it return false for both null and false, so callers using
     * them cannot tell an unset value from an explicit off.
     */
    fun onStage(): Boolean {
        return isOnStage == true
    }

    fun bigScreen() = isBigScreen == true

    fun videoOn(): Boolean {
        return isVideoON == true
    }

    fun audioOn(): Boolean {
        return isAudioON == true
    }

    fun inRoom(): Boolean {
        return isInTheVideoRoom == true
    }

    fun writing(): Boolean {
        return isWritingEnabled == true
    }

    fun playing(): Boolean {
        return isPlayVideo == true
    }

    fun handRaise(): Boolean {
        return isHandRaised == true
    }

    fun isAVNetworkBad(): Boolean {
        return isAVStuckOrPoor == true
    }

    fun render(): Boolean {
        return isRenderFrame == true
    }


    /**
     * Putting a user in the front seat also marks them as inside the video room.
     */
    fun moveToFront() {
        isInFrontSeat = true
        isInTheVideoRoom = true

    }

    /**
     * Only the seat flag is cleared; isInTheVideoRoom keeps whatever value it had.
     */
    fun moveToRear() {
        isInFrontSeat = false
    }

    /**
     * Compares every constructor property one by one, including cause and origin, so two states
     * for the same user with different causes are not equal; a nullable flag that is null also
     * differs from one that is false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuperActionUserState) return false

        if (userID != other.userID) return false
        if (isVideoON != other.isVideoON) return false
        if (isAudioON != other.isAudioON) return false
        if (isWritingEnabled != other.isWritingEnabled) return false
        if (writingRevokeCode != other.writingRevokeCode) return false
        if (isHandRaised != other.isHandRaised) return false
        if (isOnStage != other.isOnStage) return false
        if (isBigScreen != other.isBigScreen) return false
        if (userOnStageState != other.userOnStageState) return false
        if (isInTheVideoRoom != other.isInTheVideoRoom) return false
        if (isRandomlyPicked != other.isRandomlyPicked) return false
        if (isFrameDecoded != other.isFrameDecoded) return false
        if (isPlayVideo != other.isPlayVideo) return false
        if (isInFrontSeat != other.isInFrontSeat) return false
        if (isRenderFrame != other.isRenderFrame) return false
        if (isFallback != other.isFallback) return false
        if (isAVStuckOrPoor != other.isAVStuckOrPoor) return false
        if (videoStatusFromTeacher != other.videoStatusFromTeacher) return false
        if (audioStatusFromTeacher != other.audioStatusFromTeacher) return false
        if (userNickName != other.userNickName) return false
        if (cause != other.cause) return false
        if (origin != other.origin) return false

        return true
    }

    /**
     * Combines the same properties as equals with the usual multiply-by-31 scheme, with null
     * mapped to 0; any property added to equals must be added here too, or equal states could hash
     * differently.
     */
    override fun hashCode(): Int {
        var result = userID.hashCode()
        result = 31 * result + (isVideoON?.hashCode() ?: 0)
        result = 31 * result + (isAudioON?.hashCode() ?: 0)
        result = 31 * result + (isWritingEnabled?.hashCode() ?: 0)
        result = 31 * result + writingRevokeCode.hashCode()
        result = 31 * result + (isHandRaised?.hashCode() ?: 0)
        result = 31 * result + (isOnStage?.hashCode() ?: 0)
        result = 31 * result + (isBigScreen?.hashCode() ?: 0)
        result = 31 * result + userOnStageState.hashCode()
        result = 31 * result + (isInTheVideoRoom?.hashCode() ?: 0)
        result = 31 * result + (isRandomlyPicked?.hashCode() ?: 0)
        result = 31 * result + (isFrameDecoded?.hashCode() ?: 0)
        result = 31 * result + (isPlayVideo?.hashCode() ?: 0)
        result = 31 * result + (if (isInFrontSeat) 1 else 0)
        result = 31 * result + (isRenderFrame?.hashCode() ?: 0)
        result = 31 * result + (isFallback?.hashCode() ?: 0)
        result = 31 * result + (isAVStuckOrPoor?.hashCode() ?: 0)
        result = 31 * result + (if (videoStatusFromTeacher) 1 else 0)
        result = 31 * result + (if (audioStatusFromTeacher) 1 else 0)
        result = 31 * result + userNickName.hashCode()
        result = 31 * result + cause.hashCode()
        result = 31 * result + origin.hashCode()
        return result
    }


    /**
     * STATUS_RTC_SETTING is 6, the VIDEO bit 0x02 plus the AUDIO bit 0x04.
     */
    companion object {
        //角色更新回调中的Flag
        private const val STATUS_RTC_SETTING = 6 //视频与音频发生变更
        /**
         * 26 is 0x1A, the VIDEO, DECODED and FIRST_FRAME bits together.
         */
        private const val STATUS_ONSTAGE_CHANGE = 26 //视频、解码、首帧状态更新
        /**
         * 576 is 0x240, the STAGE bit 0x40 plus the PLAY bit 0x200.
         */
        private const val STATUS_STAGE_CHANGE =
            576           //上下台、视频播放状态更新
        const val STATE_CHANGE_KEY_STAGE_BIG_SCREEN = 0x80       //大屏状态更新
        private const val STATUS_STAGE_BIG_SCREEN_CHANGE = STATE_CHANGE_KEY_STAGE_BIG_SCREEN //大屏状态更新
        /**
         * 256 is the same single bit as STATE_CHANGE_KEY_WRITING.
         */
        private const val STATUS_WRITING_CHANGE = 256 //白板状态
        /**
         * 3446 is 0xD76, which covers VIDEO, AUDIO, FIRST_FRAME, FALLBACK, STAGE, WRITING,
         * IN_VIDEO_ROOM and AVSTUCK; the DECODED, BIG_SCREEN and PLAY bits lie outside it.
         */
        private const val STATUS_USER_LIST_CHANGE = 3446 //用户列表变更

        //视频和音频的Flag
        const val STATE_CHANGE_KEY_VIDEO = 0x02          //摄像头权限改变
        /**
         * Each key is its own single bit, with BIG_SCREEN at 0x80 declared above, so several keys
         * can be OR-ed into one status word and tested separately.
         */
        const val STATE_CHANGE_KEY_AUDIO = 0x04          //麦克风权限改变
        const val STATE_CHANGE_KEY_DECODED = 0x08          //视频解码回调
        const val STATE_CHANGE_KEY_FIRST_FRAME = 0x10          //渲染第一帧
        const val STATE_CHANGE_KEY_FALLBACK = 0x20
        const val STATE_CHANGE_KEY_STAGE = 0x40
        const val STATE_CHANGE_KEY_WRITING = 0x100      //白板变更
        const val STATE_CHANGE_KEY_PLAY = 0x200      //视频播放
        const val STATE_CHANGE_KEY_IN_VIDEO_ROOM = 0x400      //进入到视频房间
        const val STATE_CHANGE_KEY_AVSTUCK = 0x800


        /**
         * A PLAY or STAGE bit always counts; the VIDEO, DECODED or FIRST_FRAME bits count only
         * when the user is on stage or playing. For example, status 0x08 with isOnStage null and
         * isPlayVideo false gives false, while 0x200 gives true whatever the flags.
         */
        fun changeStage(status: Int, isOnStage: Boolean?, isPlayVideo: Boolean?): Boolean {
            return (((status and STATUS_ONSTAGE_CHANGE) != 0) && (isOnStage == true || isPlayVideo == true))
                    || (status and STATUS_STAGE_CHANGE) != 0   //上下台、视频播放状态更新
        }

        /**
         * Only logs which of the VIDEO and AUDIO bits are set and returns nothing; state is not
         * changed.
         */
        fun rtcStatusDetail(status: Int) {
            if ((status and STATE_CHANGE_KEY_VIDEO) != 0) {
                Logger.v("[rtcStatusDetail] STATE_CHANGE_KEY_VIDEO")
            }
            if ((status and STATE_CHANGE_KEY_AUDIO) != 0) {
                Logger.v("[rtcStatusDetail] STATE_CHANGE_KEY_AUDIO")
            }
        }

        /**
         * Logs one line for each set bit, covering the same eight bits as STATUS_USER_LIST_CHANGE,
         * so the DECODED, BIG_SCREEN and PLAY bits produce no output.
         */
        fun avStatusDetail(status: Int) {
            if ((status and STATE_CHANGE_KEY_IN_VIDEO_ROOM) != 0) {
                Logger.v("[avStatusDetail] STATE_CHANGE_KEY_IN_VIDEO_ROOM")
            }
            if ((status and STATE_CHANGE_KEY_FIRST_FRAME) != 0) {
                Logger.v("[avStatusDetail] STATE_CHANGE_KEY_FIRST_FRAME")
            }
            if ((status and STATE_CHANGE_KEY_FALLBACK) != 0) {
                Logger.v("[avStatusDetail] STATE_CHANGE_KEY_FALLBACK")
            }
            if ((status and STATE_CHANGE_KEY_STAGE) != 0) {
                Logger.v("[avStatusDetail] STATE_CHANGE_KEY_STAGE")
            }
            if ((status and STATE_CHANGE_KEY_WRITING) != 0) {
                Logger.v("[avStatusDetail] STATE_CHANGE_KEY_WRITING")
            }
            if ((status and STATE_CHANGE_KEY_VIDEO) != 0) {
                Logger.v("[avStatusDetail] STATE_CHANGE_KEY_VIDEO")
            }
            if ((status and STATE_CHANGE_KEY_AUDIO) != 0) {
                Logger.v("[avStatusDetail] STATE_CHANGE_KEY_AUDIO")
            }
            if ((status and STATE_CHANGE_KEY_AVSTUCK) != 0) {
                Logger.v("[avStatusDetail] STATE_CHANGE_KEY_AVSTUCK")
            }
        }


        //视频状态变化: 用户列表变更所含的任一Flag
        fun changeAVStatus(status: Int): Boolean {
            // True when any bit of 0xD76 is set; for example, 0x08 (DECODED alone) gives false,
            // while 0x0C gives true because of the AUDIO bit.
            return (status and STATUS_USER_LIST_CHANGE) != 0
        }

        //根据变化中的Flag做分类
        fun changeBigScreen(status: Int): Boolean = ((status and STATUS_STAGE_BIG_SCREEN_CHANGE) != 0)
        /**
         * True if either the VIDEO or the AUDIO bit is present.
         */
        fun changeRtcSetting(status: Int): Boolean = (status and STATUS_RTC_SETTING) != 0
        /**
         * Tests only the 0x100 writing bit; the reason is held separately in writingRevokeCode.
         */
        fun changeWritingStatus(status: Int): Boolean = ((status and STATUS_WRITING_CHANGE) != 0)
    }
}
