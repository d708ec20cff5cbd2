/*
 * Holds live-class state in a process-wide key/value store and works out each user's connection
 * status from RTC callbacks. The RTC state and statistics handlers (onVideoRtcChange,
 * onAudioRtcChange, addVideoStatistics, addAudioStatistics, addNetworkQuality) write integer
 * states and text buffers on LiveClassUserData. They return a SuperActionUserState from the
 * check…Warning helpers only when a state enters or leaves 4. calculateNetworkDetails later reads
 * those same fields to build the popover, so it reflects whatever the last callback wrote.
 * onUserJoinedRtc and onUserOfflineRtc reset the fields both paths start from, and small helpers
 * pick a default material, test courseware arrival and decide on a recharge reminder.
 */
package com.dalvator.agencystudent.features.liveclass.data

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.analyze.ReporterManager
import com.dalvator.agencystudent.bean.CAudioStatistics
import com.dalvator.agencystudent.bean.CNetworkQuality
import com.dalvator.agencystudent.bean.CNetworkState
import com.dalvator.agencystudent.bean.CNetworkStatsForPopover
import com.dalvator.agencystudent.bean.CVideoStatistics
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import com.dalvator.agencystudent.features.liveclass.config.LiveClassConfig
import com.dalvator.agencystudent.features.liveclass.views.AgoraTextureView
import com.dalvator.common.extensions.myToDouble
import com.dalvator.common.utils.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 *
 * 备注：课堂状态集合
 * */
class LiveClassData private constructor() {

    /**
     * A lazy synchronized delegate creates the single instance on first access of instance; the
     * private constructor leaves that as the only way to get one.
     */
    companion object {
        private val singleInstance: LiveClassData by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = {
            LiveClassData()
        })

        val instance: LiveClassData
            get() = singleInstance

        var isNetworkTense = false
    }

    /**
     * Values are typed Any?, but ConcurrentHashMap cannot hold null values, so null never reaches
     * the map.
     */
    private val dataMap: ConcurrentHashMap<String, Any?> = ConcurrentHashMap()

    /**
     *
     * 增加或更新 课堂对应数据
     * */
    @Synchronized
    fun <T> post(key: String, value: T) {
        // Posting null removes the key, so readers see null both for keys never posted and for
        // keys cleared this way.
        if (value == null) dataMap.remove(key) else dataMap[key] = value
    }

    /**
     * Reads the value and then removes the key, so a one-off event is handed to the first caller
     * and a second call returns null.
     */
    fun <T> disposable(key: String): T? {
        val data = dataMap[key]
        clear(key)
        // Because T is erased, as? T does not check the type here; it returns null only for a
        // missing value, and a value of the wrong type fails where the caller uses it as T.
        return data as? T
    }

    fun <T> get(key: String): T? {
        // Same unchecked cast as disposable, but the value stays in the map for later readers.
        return dataMap[key] as? T
    }

    /** 一般是对于一次性事件的数据作清除，防止误响应 */
    private fun clear(key: String) {
        if (dataMap.containsKey(key)) {
            dataMap.remove(key)
        }
    }

    /** 检查 对应的 [key] 是否没有数据 */
    fun isNullValue(key: String): Boolean {
        // True both when the key was never posted and when it was posted with null, since post
        // removes the key in that case.
        return dataMap[key] == null
    }
}

/**
 * Ten drawables, so valid indices are 0 to 9.
 */
internal val defaultAvatar: IntArray = intArrayOf(
    R.drawable.default_avator_1,
    R.drawable.default_avator_2,
    R.drawable.default_avator_3,
    R.drawable.default_avator_4,
    R.drawable.default_avator_5,
    R.drawable.default_avator_6,
    R.drawable.default_avator_7,
    R.drawable.default_avator_8,
    R.drawable.default_avator_9,
    R.drawable.default_avator_10,
)

/**
 * 当前 TextureView [LiveClassUserData.render]
 */
internal fun LiveClassUserData.getTextureView(): AgoraTextureView? {
    // Hard cast: a non-null render that is not an AgoraTextureView throws ClassCastException
    // instead of returning null.
    return if (render != null) render as AgoraTextureView else null
}


/**
 * 按 [MaterialsEntity.material_type] 取最小的一项，
 * 若类型不为 "4" 且有图片文件，返回其 material_id 与第 0 页
 */
internal fun List<MaterialsEntity>.getDefaultMaterialAndPage(): Pair<Long, Int> {
    // An empty list and every rejected case below both yield (0, 0), so the result alone does not
    // tell them apart.
    if (isEmpty()) return Pair(0L, 0)
    // 1. 取 material_type 最小的一项
    val minItem = minByOrNull { it.material_type }
    // 2. 都需要同时满足
    // 类型不为 "4" 并 文件列表不为空
    minItem?.run {
        // material_type is compared as a String, so minByOrNull orders it lexicographically:
        // between "10" and "2", "10" is the minimum. Only that single item is tested, and if it
        // fails there is no fallback to another item.
        if (material_type != "4" && imageFiles().firstOrNull() != null) {
            // The page is always 0, so the pair points at the first page of the chosen material.
            return Pair(material_id.toLong(), 0)
        }
    }
    return Pair(0L, 0)
}

/**
 * 课件是否已收到
 */
internal fun CourseStatus.isReceived(): Boolean {
    // A canvas width or height of exactly 1 counts as not yet received; any other size, including
    // 0, counts as received.
    if (canvasWidth == 1 || canvasHeight == 1) return false
    return true
}

/**
 * 是否在课前提醒用户去充值
 */
internal fun CourseScheduleDetailEntity.shouldBeRemindedUserToRecharge(): Boolean {
    // Returns true when the coin balance, converted to seconds of class, falls below
    // LiveClassConfig.getMinRemindedTime(). Example for the high-contact-price branch:
    // coin_available "300", bonus_coin_available "100" and pricePerHour "200" give (300 − 100) /
    // 200 = 1 hour = 3600 s, which is then compared with the threshold.
    course_schedule_detail.run {

        /**
         * 用户可用时长（s）
         */
        val userAvailableDurationS: Double = if (isHighContactPriceCourse()) {
            // 高接触价课程需要减去可使用的赠币
            val availableGift = coin_available.myToDouble(0.0) - bonus_coin_available.myToDouble(0.0)
            val availableHour = availableGift / pricePerHour.myToDouble(1.0)
            val availableSecondS: Double = 3600 * availableHour

            availableSecondS
        } else {
            // The normal branch uses the whole balance; for example "300" at "200" per hour gives
            // 1.5 h = 5400 s.
            val availableHour = coin_available.myToDouble(0.0) / pricePerHour.myToDouble(1.0)
            val availableSecondS: Double = 3600 * availableHour

            availableSecondS
        }

        return userAvailableDurationS < LiveClassConfig.getMinRemindedTime()
    }

}


/**
 * 用户频道内的 视频状态 变化
 */
internal fun LiveClassUserData.onVideoRtcChange(
    state: Int,
    reason: Int,
): SuperActionUserState? {
    // Returning null on an unchanged state means a repeated callback with the same value neither
    // resets the text nor raises a warning.
    if (state == this.mVideoState) {
        // 状态没变
        return null
    }
    // Moving from 0 or 1 into 2, 3 or 4 replaces the text with a placeholder, which stays until
    // addVideoStatistics writes measured text.
    if ((this.mVideoState == 0 || this.mVideoState == 1)
        && (state == 2 || state == 3 || state == 4)
    ) {
        this.mVideoString.clear()
        this.mVideoString.append("视频已接通，正在数据统计中...")
    }
    // Must run before mVideoState is overwritten, because the check compares the old and new
    // states: 2 → 4 returns a poor-quality SuperActionUserState, 4 → 2 a recovered one, and 2 → 3
    // null.
    val ret = checkVideoStateWarning(mVideoState, state)
    this.mVideoState = state
    this.mVideoReason = reason
    return ret
}

/**
 * 用户频道内的 声音状态 变化
 */
internal fun LiveClassUserData.onAudioRtcChange(
    state: Int,
    reason: Int,
): SuperActionUserState? {
    // Same flow as onVideoRtcChange, applied to the audio fields.
    if (state == this.mAudioState) {
        // 状态没变
        return null
    }
    if ((this.mAudioState == 0 || this.mAudioState == 1)
        && (state == 2 || state == 3 || state == 4)
    ) {
        this.mAudioString.clear()
        this.mAudioString.append("声音已接通，正在数据统计中...")
    }
    // Computed from the previous mAudioState, so it has to come before the assignment below.
    val callback = checkAudioStateWarning(mAudioState, state)
    this.mAudioState = state
    this.mAudioReason = reason
    return callback
}

internal fun LiveClassUserData.addVideoStatistics(
    videoStatistics: CVideoStatistics
): SuperActionUserState? {

    // Samples are ignored while the user's video is off, so the average, the state and the text
    // keep their last values.
    if (!userState.videoOn()) {
        return null
    }
    mAvgAudioVideoQuality.addVideoStatistics(videoStatistics)
    val preVideoState = mVideoState
    // When the average is null the run block is skipped and the function returns null without
    // touching mVideoString or mVideoState.
    val avgVideoStatistics = mAvgAudioVideoQuality.avgVideoStatistics(isMy)
    return avgVideoStatistics?.run {
        this@addVideoStatistics.mVideoString.clear()

        // Thresholds on average fps: below 5 gives state 4, from 5 up to but not including 8 gives
        // 3, and 8 or more gives 2. Example: 6.5 fps yields 3 and the stutter text with the
        // average bitrate.
        if (mAvgVideoFps < 5) {
            this@addVideoStatistics.mVideoState = 4
            this@addVideoStatistics.mVideoString.append("视频网络质量差\n每秒传输 $mAvgBitRate K(bps)")

            // 埋点
            if (isMy && userState.isInFrontSeat && video()) {
                // Bad-video timing runs only for the local user in a front seat with video(), and
                // it is marked on every poor sample, not only on entering state 4.
                Logger.d(this@addVideoStatistics)
                LiveClassTimerRecord.localVideoChangedBad()
                LiveClassEventManager.record(ReporterManager.EventType.RTC_LOCAL_VIDEO_BAD)
            }
        } else if (mAvgVideoFps >= 5 && mAvgVideoFps < 8) {
            this@addVideoStatistics.mVideoState = 3
            this@addVideoStatistics.mVideoString.append("视频网络有卡顿\n每秒传输 $mAvgBitRate K(bps)")
        } else {

            // 埋点
            run {
                // Each good sample marks the local timer good; a positive bad duration is reported
                // and the timer is cleaned before the good event is recorded.
                if (isMy && userState.isInFrontSeat) {
                    LiveClassTimerRecord.localVideoChangedGood()
                    val time = LiveClassTimerRecord.durationOfLocalVideoBadTime()
                    if (time > 0) {
                        LiveClassEventManager.recordDurationOfRtcLocalVideoBad(time)
                        LiveClassTimerRecord.cleanLocalVideoTimer()
                        LiveClassEventManager.record(ReporterManager.EventType.RTC_LOCAL_VIDEO_GOOD)
                    }
                }
            }

            this@addVideoStatistics.mVideoState = 2
            this@addVideoStatistics.mVideoString.append("视频网络流畅\n每秒传输 $mAvgBitRate K(bps)")
        }
        // Compares the state held before this sample with the one just set, so a warning comes
        // back only when state 4 is entered or left.
        checkVideoStateWarning(preVideoState, mVideoState)
    }
}


internal fun LiveClassUserData.addAudioStatistics(audioStatistics: CAudioStatistics): SuperActionUserState? {

    // Samples are ignored while audio is off, leaving the previous state and text in place.
    if (!userState.audioOn()) return null

    mAvgAudioVideoQuality.addAudioStatistics(audioStatistics)
    // A null average skips the block and returns null, leaving mAudioString and mAudioState as
    // they were.
    val avgAudioStatistics = mAvgAudioVideoQuality.avgAudioStatistics(isMy)
    // Captured before the branches below assign mAudioState, so the warning check sees the
    // transition.
    val preAudioState = mAudioState

    return avgAudioStatistics?.run {
        mAudioString.clear()

        // The local user is graded by outgoing bitrate: above 8 gives 2, above 4 gives 3, above 1
        // gives 4, otherwise 1. Example: 5.5 K(bps) gives state 3 and the normal-output text
        // formatted to two decimals.
        if (isMy) {
            if (mAvgBitrate > 8f) {
                mAudioState = 2
                mAudioString.append(String.format("声音网络输出优秀\n传出速率 %.2f K(bps)", mAvgBitrate))
            } else if (mAvgBitrate > 4f) {
                mAudioState = 3
                mAudioString.append(String.format("声音网络输出正常\n传出速率 %.2f K(bps)", mAvgBitrate))
            } else if (mAvgBitrate > 1f) {
                mAudioState = 4
                mAudioString.append(String.format("声音网络输出有断续\n传出速率 %.2f K(bps)", mAvgBitrate))
            } else {
                mAudioState = 1
                mAudioString.append("网络较差，声音无法传出")
            }

        } else {

            // Remote users are graded by average audio quality instead: below 2.1 gives 2, below
            // 3.5 gives 3, from 3.5 up to 4.5 gives 4, otherwise 1.
            if (mAvgAudioQuality < 2.1f) {
                mAudioString.append("声音接收清晰流畅\n平均传输延时${mAvgNetworkDelay}毫秒")
                mAudioState = 2
            } else if (mAvgAudioQuality >= 2.1f && mAvgAudioQuality < 3.5f) {
                mAudioString.append("声音接收网络偶有断续\n平均传输延时${mAvgNetworkDelay}毫秒")
                mAudioState = 3
            } else if (mAvgAudioQuality >= 3.5f && mAvgAudioQuality < 4.5f || mAvgJitterBufferDelay > 1000) {
                // Because && binds tighter than ||, a jitter buffer delay above 1000 also selects
                // state 4, but only once quality is 3.5 or more, since lower values were caught
                // above. Example: quality 4.8 with jitter 1200 gives 4, and with jitter 500 gives
                // 1.
                mAudioString.append("声音接收网络断续较多\n平均传输延时${mAvgNetworkDelay}毫秒")
                mAudioState = 4
            } else {
                mAudioString.append("接收网络较差，声音传输已停止")
                mAudioState = 1
            }
        }

        checkAudioStateWarning(preAudioState, mAudioState)
    }
}

internal fun LiveClassUserData.addNetworkQuality(networkQuality: CNetworkQuality) {
    val preNetworkState = mRtcNetworkState
    // The state is set to 2 before averaging, then overwritten by the branches below, or set to 0
    // when no average exists.
    this.mRtcNetworkState = 2
    mAvgAudioVideoQuality.addNetworkQuality(networkQuality)
    val avgNetworkQuality = mAvgAudioVideoQuality.avgNetworkQuality()
    StringBuilder()
    avgNetworkQuality?.run {
        mRtcNetworkString.clear()
        // Reception grading on mAvgRxQuality: up to 3 gives 2, up to 4 gives 3, up to 5 gives 4,
        // and above 5 gives 1, each with its own text line.
        if (mAvgRxQuality <= 3f) {
            mRtcNetworkState = 2
            mRtcNetworkString.append("网络接收优秀\n")
        } else if (mAvgRxQuality > 3f && mAvgRxQuality <= 4) {
            mRtcNetworkState = 3
            mRtcNetworkString.append("网络接收有瑕疵\n")
        } else if (mAvgRxQuality > 4 && mAvgRxQuality <= 5) {
            mRtcNetworkState = 4
            mRtcNetworkString.append("网络接收质量差\n")
        } else {
            mRtcNetworkState = 1
            mRtcNetworkString.append("网络接收中断\n")
        }

        // Upload grading runs second and assigns mRtcNetworkState again, so the final state
        // follows mAvgTxQuality only while the text keeps both lines. Example: rx 4.5 and tx 2
        // leave state 2, with the reception-poor line followed by the upload-excellent line.
        if (mAvgTxQuality <= 3f) {
            mRtcNetworkString.append("网络上传优秀")
            mRtcNetworkState = 2
        } else if (mAvgTxQuality > 3f && mAvgTxQuality <= 4) {
            mRtcNetworkString.append("网络上传有瑕疵")
            mRtcNetworkState = 3
        } else if (mAvgTxQuality > 4 && mAvgTxQuality <= 5) {
            mRtcNetworkString.append("网络上传质量差")
            mRtcNetworkState = 4
        } else {
            mRtcNetworkString.append("网络上传中断")
            mRtcNetworkState = 1
        }

    } ?: {
        // Reached only when avgNetworkQuality is null; the lambda is invoked at once, setting
        // state 0 and appending the detecting text.
        mRtcNetworkState = 0
        mRtcNetworkString.append("网络状况未知，正在检测中")
    }.invoke()
}

/**
 * 根据网络状态生成气泡上的文案
 */
internal fun LiveClassUserData.calculateNetworkDetails(
    role: Role,
    isLowPrice: Boolean
): CNetworkStatsForPopover {
    // userString is the subject word fed into the reason templates: you for the local user,
    // otherwise teacher or this student. The main branch below reads as (state != 1 && in room) ||
    // isMy, so the local user always gets the detailed popover, even with network state 1.
    val userString = if (isMy) {
        "你"
    } else {
        if (isTeacher) {
            "老师"
        } else {
            "此同学"
        }
    }
    // 当前用户是 监课
    if (role == Role.SUPERVISE && isMy) {
        // A supervising or auditing local user gets a fixed message with every state 0 and empty
        // audio and video text; the stored states are not read.
        return CNetworkStatsForPopover(
            0,
            "\n\n\n\n" + "监课状态，本地视频/声音都已关闭" + "\n\n\n\n",
            0, "",
            0, ""
        )
    }

    // 当前用户是 旁听
    if (role == Role.BYSTANDER && isMy) {
        return CNetworkStatsForPopover(
            0,
            "\n\n\n\n" + "旁听中，本地视频/声音都已关闭" + "\n\n\n\n",
            0, "",
            0, ""
        )
    }


    // 当前用户 RTC连接状态 && 用户进入房间
    return if (mRtcNetworkState != 1 && userState.inRoom() || isMy) {
        // 检测用户进入房间后，并且我是要显示结果的用户
        if ((mRtcNetworkState == 1 || mRtcNetworkState == 0) && isMy
            || mRtcNetworkState == 0 && userState.inRoom() && !isMy
        ) {
            // Placeholder text: for the local user states 0 and 1 count as still measuring, and
            // for others only 0, since a remote state of 1 does not reach this branch.
            mRtcNetworkString.clear()
            mRtcNetworkString.append("网络数据正在统计中...")
        }

        if ((mVideoState == 1 || mVideoState == 0) && isMy
            || mVideoState == 0 && userState.inRoom() && !isMy
        ) {

            mVideoString.clear()
            // With isLowPrice the video placeholder says the teacher has disabled the camera
            // instead of saying it is connecting.
            if (isLowPrice) {
                mVideoString.append("老师已设置极速模式，无法使用摄像头")
            } else {
                mVideoString.append("视频正在接通中...")
            }
        }
        if ((mAudioState == 1 || mAudioState == 0) && isMy
            || mAudioState == 0 && userState.inRoom() && !isMy
        ) {
            mAudioString.clear()
            mAudioString.append("声音正在接通中...")
        }

        // 视频/声音状态为 1 时视为一开始就关闭
        val videoOffAtFirstTime = mVideoState == 1
        val audioOffAtFirstTime = mAudioState == 1

        // userState标明了关闭，却没判定本地关闭，处理下
        val localVideoOff = !userState.videoOn()
        val localAudioOff = !userState.audioOn()

        // 自己没关，但是设备关了
        if (!audioOffAtFirstTime && localAudioOff) {
            // A stream that was not off from the start but is off per userState gets reason 9 for
            // the local user and 3 for others. The reason indexes the template list in
            // CNetworkState.
            mAudioReason = if (isMy) {
                9
            } else {
                3
            }
        }
        // 关闭理由
        CNetworkState.run {
            if (localAudioOff) {
                mAudioString.clear()
                // String.format fills the reason template with userString, so the same template
                // serves you, the teacher and other students.
                mAudioString.append(
                    String.format(
                        mAudioReasonString.get(mAudioReason),
                        userString
                    )
                )
            }
        }


        if (!videoOffAtFirstTime && localVideoOff) {
            mVideoReason = if (isMy) {
                9
            } else {
                3
            }
        }
        CNetworkState.run {
            if (localVideoOff) {
                mVideoString.clear()
                // A teacher whose video is off while its state is still 0 always uses template 3,
                // whatever mVideoReason holds.
                if (isTeacher && mVideoState == 0) {
                    mVideoString.append(
                        String.format(
                            mVideoReasonString.get(3),
                            userString
                        )
                    )
                } else {
                    mVideoString.append(
                        String.format(
                            mVideoReasonString.get(mVideoReason),
                            userString
                        )
                    )
                }
            }
        }


        // Any stream that is off is shown as state 1 in the popover, whatever its stored state;
        // the stored field itself is not changed.
        val showVideoState = if (!videoOffAtFirstTime && !localVideoOff) {
            mVideoState
        } else {
            1
        }

        val showAudioState = if (!audioOffAtFirstTime && !localAudioOff) {
            mAudioState
        } else {
            1
        }

        CNetworkStatsForPopover(
            mRtcNetworkState,
            mRtcNetworkString.toString(),
            showAudioState,
            mAudioString.toString(),
            showVideoState,
            mVideoString.toString(),
        )
    } else { // 用户没进房间 或 网络中断
        // Absent or disconnected users get network state 1, states 0 for audio and video, and a
        // message that depends on who the user is.
        CNetworkStatsForPopover(
            1,
            if (isMy) {
                "你的视频，音频网络中断，请退出重进来恢复正常。\n\n\n\n"
            } else {
                if (isTeacher) {
                    "老师目前不在教室。\n\n当老师进入教室后，您可点击她/他的头像，获知网络，视频，音频的实时连通状况。\n\n\n\n"
                } else {
                    "这位同学不在教室。\n\n当她/他进入教室后，您可点击她/他的头像，获知网络，视频，音频的实时连通状况。\n\n\n\n"
                }
            },
            0,
            ""
            , 0, ""
        )
    }


}


/**
 * The video variant copies the user's stage and big-screen fields and sets isVideoON to true
 * alongside the warning flag.
 */
internal fun LiveClassUserData.checkVideoStateWarning(
    prevState: Int, curState: Int
): SuperActionUserState? {
    // Stays null for any transition that neither enters nor leaves state 4, for example 2 → 3.
    var ret: SuperActionUserState? = null
    // Entering state 4 yields isAVStuckOrPoor = true, and leaving 4 yields false. Both conditions
    // cannot hold in one call, because prev and cur would then be equal.
    if (prevState != curState && curState == 4) {
        // 质量差
        ret = SuperActionUserState(
            this.userID,
            isAVStuckOrPoor = true,
            userOnStageState = userState.userOnStageState,
            isOnStage = userState.isOnStage,
            isBigScreen = userState.isBigScreen,
            isVideoON = true,
            cause = UserStateChangeCause.RTC,
            origin = "RTC.callback.checkVideoStateWarning"
        )

    }
    if (prevState != curState && prevState == 4) {
        // 状态变好
        ret = SuperActionUserState(
            this.userID,
            isAVStuckOrPoor = false,
            userOnStageState = userState.userOnStageState,
            isOnStage = userState.isOnStage,
            isBigScreen = userState.isBigScreen,
            isVideoON = true,
            cause = UserStateChangeCause.RTC,
            origin = "RTC.callback.checkVideoStateWarning"
        )
    }
    return ret
}

/**
 * Same transition rule as checkVideoStateWarning, but the result carries only the user id, the
 * flag, the cause and the origin, and each transition is logged.
 */
internal fun LiveClassUserData.checkAudioStateWarning(
    prevState: Int, curState: Int
): SuperActionUserState? {
    var ret: SuperActionUserState? = null
    if (prevState != curState && curState == 4) {
        // 质量差
        Logger.v("checkAudioStateWarning: $userID audio from good/close to bad")

        ret = SuperActionUserState(
            this.userID,
            isAVStuckOrPoor = true,
            cause = UserStateChangeCause.RTC,
            origin = "RTC.callback.checkAudioStateWarning"
        )
    }
    if (prevState != curState && prevState == 4) {
        // 状态变好
        Logger.v("checkAudioStateWarning: $userID audio from bad to good or close")

        ret =
            SuperActionUserState(
                this.userID,
                isAVStuckOrPoor = false,
                cause = UserStateChangeCause.RTC,
                origin = "RTC.callback.checkAudioStateWarning"
            )
    }
    return ret
}

internal fun LiveClassUserData.onUserJoinedRtc() {
    // Resets both media states to 0 so the next callback counts as a first connection: a move from
    // 0 to 2, 3 or 4 sets the placeholder text in onVideoRtcChange and onAudioRtcChange.
    this.mClassJoinedInRTC = true
    this.mVideoState = 0
    this.mVideoReason = 0
    this.mAudioState = 0
    this.mAudioReason = 0
}

internal fun LiveClassUserData.onUserOfflineRtc() {
    // Only the network fields change and the media states stay as they were. A network state of 1
    // sends a remote user to the not-in-room popover in calculateNetworkDetails.
    this.mClassJoinedInRTC = false
    this.mRtcNetworkState = 1
    this.mRtcNetworkReason = 1
}
