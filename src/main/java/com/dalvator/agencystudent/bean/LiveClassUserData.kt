/*
 * Holds one classroom participant's display data, local flags and RTC quality readings, with a
 * SuperActionUserState carrying the switchable state. isUserStateChanged merges an incoming
 * partial state into that object field by field and returns an integer-keyed map of what changed.
 * The boolean helpers read the nullable flags and treat null as false. writeToParcel and the
 * nested Creator must keep the same field order. Only constructor values cross a Parcel, so the
 * body properties return to their defaults after reading.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.zaltatro.android.logger.Logger
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import java.io.Serializable

/**
 * @Description: 课堂内通信用户数据
 */
data class LiveClassUserData(
    val userID: String,
    var userNickName: String = "",
    var userIconImageUrl: Int = R.drawable.default_avator_1,
    var isMy: Boolean = false,
    var isTeacher: Boolean = false,
    @Transient var role: Role = Role.STUDENT,
    var currVideoStreamType: Int = 1,
    var currentVolume: Int = 0, //音量
    var userState: SuperActionUserState,
    var teacherRenderImg: String? = null, // 老师画笔图片
    var isAnswerQuestion:Boolean = false,//是否进入答题模式,默认是false
    /**
     * 当前使用的是前置还是后置摄像头，true表示前置，false表示后置
     */
    var useFrontCamera:Boolean = true
) : Parcelable, MultiItemEntity, Serializable  {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LiveClassUserData> = Creator()

        /**
         * Builds the local user with audio and video on by default; other users
         * get state with audio and video left unset.
         */
        fun newInstanceOfMe(userID: String, nickName: String, userIconImageUrl: Int, role: Role,isAudioON: Boolean = true,
                            isVideoON: Boolean = true,fInFrontSeat: Boolean = true ) = LiveClassUserData(
            userID, nickName, userIconImageUrl, isMy = true, role = role,
            userState = SuperActionUserState(
                userID,isInFrontSeat = fInFrontSeat,isVideoON = isVideoON,isAudioON = isAudioON ,userNickName = nickName,cause = UserStateChangeCause.INITIAL,origin = "初始化Self")
        )

        /**
         * Audio and video state are not passed here, so SuperActionUserState keeps its own
         * defaults for them, and isMy stays false.
         */
        fun newInstance(userID: String, nickName: String, userIconImageUrl: Int,fInFrontSeat: Boolean = true) = LiveClassUserData(
            userID, nickName, userIconImageUrl, userState = SuperActionUserState(
                userID,isInFrontSeat = fInFrontSeat,userNickName = nickName,cause = UserStateChangeCause.INITIAL,origin = "初始化Others")
        )
    }

    /**
     * The properties from here on are declared outside the constructor, so the data class equals,
     * hashCode and copy, and the Parcel round trip, all leave them out.
     */
    var render: Any? = null // 渲染画面

    var mClassJoinedInRTC = false // 是否进入RTC房间

    var mHasSetupRemoteRenderView = false // 是否已经创建渲染图层

    var mRemoteVideoMutedByReceiver = false // RTC服务器是否给与该用户视频

    var mInSingleStudentPostingPhoto = false // 是否老师允许其单个拍照上传

    var mRtcNetworkReason = 0// 网络质量原因

    var mRtcNetworkState = 0// 网络质量状态

    var mVideoReason = 0// 视频网络质量原因

    var mVideoState = 0// 视频网络质量状态

    var mAudioReason = 0// 音频网络质量原因

    var mAudioState = 0// 音频网络质量状态

    /**
     * These builders are val, so only the reference is fixed and their text can still change in
     * place.
     */
    val mVideoString = StringBuilder()// 视频状态原因

    val mAudioString = StringBuilder()// 音频状态原因

    var mAvgAudioVideoQuality = CAvgAudioVideoQuality()// 网络延迟和时间

    val mRtcNetworkString = StringBuilder()// 网络质量状态


    // 合并传入的状态，返回发生变化的状态类型及其新值
    fun isUserStateChanged(
        userState: SuperActionUserState
    ): MutableMap<Int, Boolean> {
        // A null incoming flag is skipped, so a sender can update just a subset. A non-null value
        // that differs from the current one is stored, and most such changes also add an entry
        // under a fixed integer key.
        val map = mutableMapOf<Int, Boolean>()
        userState.isAudioON?.let {
            if (this.userState.isAudioON != it) {
                this.userState.isAudioON = it
                map[4] = it
            }
        }
        userState.isVideoON?.let {
            if (this.userState.isVideoON != it) {
                this.userState.isVideoON = it
                map[2] = it
            }
        }

        // A change from null to false is stored without being reported. With the current value
        // null and the incoming value false, the inner test fails and only the assignment below
        // runs. A change from null to true, or any change from a known value, is reported under
        // 256.
        userState.isWritingEnabled?.let { enabled ->
            if (this.userState.isWritingEnabled != enabled) {
                if (this.userState.isWritingEnabled != null || enabled) {
                    map[256] = enabled
                    // The revoke code is copied only when a disabling change is reported, so a
                    // silent first false leaves the old code in place.
                    if (!enabled) {
                        // 禁止书写的原因
                        this.userState.writingRevokeCode = userState.writingRevokeCode
                    }
                }
                this.userState.isWritingEnabled = enabled
            }
        }

        // Changes to hand raise, random pick, decoded frame and front seat are stored but never
        // added to the map, so a caller that acts only on the map will not see them.
        userState.isHandRaised?.let {
            if (this.userState.isHandRaised != it) {
                this.userState.isHandRaised = it
            }
        }
        userState.isRandomlyPicked?.let {
            if (this.userState.isRandomlyPicked == null || this.userState.isRandomlyPicked!! != it ) {
                this.userState.isRandomlyPicked = it
            }
        }

        userState.isInTheVideoRoom?.let {
            if (this.userState.isInTheVideoRoom != it) {
                this.userState.isInTheVideoRoom = it
                map[1024] = it
            }
        }
        userState.isFrameDecoded?.let {
            if (this.userState.isFrameDecoded != it) {
                this.userState.isFrameDecoded = it
            }
        }

        userState.isOnStage?.let {
            if (this.userState.isOnStage != it) {
                this.userState.isOnStage = it
                map[64] = it
            }
        }
        userState.isBigScreen?.let {
            if (this.userState.isBigScreen != it) {
                this.userState.isBigScreen = it
                map[128] = it
            }
        }
        userState.isFallback?.let {
            if (this.userState.isFallback != it) {
                this.userState.isFallback = it
                map[64] = it
            }
        }

        userState.isPlayVideo?.let {
            if (this.userState.isPlayVideo != it) {
                this.userState.isPlayVideo = it
                map[512] = it
            }
        }
        // isInFrontSeat is read without a null check, so every incoming state overwrites the
        // current value whenever the two differ.
        userState.isInFrontSeat.let {
            if (this.userState.isInFrontSeat != it) {
                this.userState.isInFrontSeat = it
            }
        }
        userState.isRenderFrame?.let {
            // The log line runs for every non-null incoming render flag, before the comparison,
            // even when nothing changes.
            Logger.d(("isRenderFrame $userID current:${this.userState.isRenderFrame} userState:${userState.isRenderFrame}"))
            if (this.userState.isRenderFrame != it) {
                this.userState.isRenderFrame = it
                map[16] = it
            }
        }
        userState.isAVStuckOrPoor?.let {
            if (this.userState.isAVStuckOrPoor != it) {
                this.userState.isAVStuckOrPoor = it
                map[2048] = it
            }
        }
        // origin and cause are copied only when the map has entries, so an update that changes
        // only unreported flags keeps the old origin and cause.
        if (map.isNotEmpty()) {
            this.userState.origin = userState.origin
            this.userState.cause = userState.cause
        }
        return map
    }

    fun moveToFront() {
        userState.moveToFront()
    }

    fun moveToRear() {
        userState.moveToRear()
    }

    /**
     * These helpers compare with true, so a null flag reads as false.
     */
    fun isInRoom() = userState.isInTheVideoRoom == true

    fun onStage() = userState.isOnStage == true

    fun bigScreen() = userState.isBigScreen == true

    fun writing() = userState.isWritingEnabled == true

    fun playing() = userState.isPlayVideo == true

    fun handRaise() = userState.isHandRaised == true

    fun decoded() = userState.isFrameDecoded == true
    fun render() = userState.isRenderFrame == true
    fun audio() = userState.isAudioON == true
    fun video() = userState.isVideoON == true

    fun alreadyReceivedVideo(): Boolean {
        // Only states other than 0 and 1 count here. With the initial value 0, this returns false
        // until mVideoState is set to another value.
        return mVideoState != 0 && mVideoState != 1
    }

    // 序列化
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each write has a matching read at the same position in Creator.createFromParcel. Adding,
        // removing or reordering a field on one side shifts every later read.
        parcel.writeString(userID)
        parcel.writeString(userNickName)
        parcel.writeInt(userIconImageUrl)
        parcel.writeInt(if (isMy) 1 else 0)
        parcel.writeInt(if (isTeacher) 1 else 0)
        // role is @Transient, so Java serialization skips it, but it is still parcelled by enum
        // name, and Role.valueOf throws if the name read back is not a current constant.
        parcel.writeString(role.name)
        parcel.writeInt(currVideoStreamType)
        parcel.writeInt(currentVolume)
        // The nested state is written inline with flags 0, and the Creator reads it back from this
        // same position.
        userState.writeToParcel(parcel, 0)
        // teacherRenderImg may be null, and writeString and readString carry null, unlike the
        // fields that are read with !!.
        parcel.writeString(teacherRenderImg)
        parcel.writeInt(if (isAnswerQuestion) 1 else 0)
        parcel.writeInt(if (useFrontCamera) 1 else 0)
    }
    // 反序列化
    class Creator : Parcelable.Creator<LiveClassUserData> {
        override fun createFromParcel(parcel: Parcel): LiveClassUserData {
            // The arguments are positional and follow the constructor order, which matches the
            // write order. A null userID, nickname or role name throws at its !!.
            return LiveClassUserData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                Role.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readInt(),
                parcelableCreator<SuperActionUserState>().createFromParcel(parcel),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LiveClassUserData?> {
            return arrayOfNulls(size)
        }

    }
    // 描述序列化类
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Every instance reports the same item type to multi-type list adapters.
     */
    override fun getItemType(): Int {
        return 2
    }
}
