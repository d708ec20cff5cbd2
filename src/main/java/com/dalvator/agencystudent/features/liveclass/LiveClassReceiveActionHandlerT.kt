/*
 * Bridges the real-time audio/video engine's callbacks and the classroom's signalling actions into
 * the live-class screen: engine events and incoming actions are turned into per-user state
 * changes, seat moves between front, rear and bystander maps, and panel or drawing-view updates.
 * Most RTC callbacks convert the engine's numeric state and reason into the app's own pair, feed
 * statistics into user records held by LiveClassDataManager, and send any resulting
 * SuperActionUserState through onReceiveActionOfUserState, which diffs it against the stored state
 * and passes the summed change keys to the activity's checkUserStateUpdate. All shared state sits
 * in LiveClassDataManager and in fields of the activity given to the constructor. Many handlers
 * dereference mTeacherData, mMyUserData or mCourseEntity with !!, so these must be set before the
 * engine starts calling back. UI work is moved to the main thread through
 * launch(Dispatchers.Main), runOnUiThread or mainThreadHandler.
 */
package com.dalvator.agencystudent.features.liveclass

import android.view.View

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CAudioStatistics
import com.dalvator.agencystudent.bean.CNetworkQuality
import com.dalvator.agencystudent.bean.CVideoStatistics
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.ActionMessage
import com.dalvator.agencystudent.bean.liveclass.ActionsFlow
import com.dalvator.agencystudent.bean.liveclass.SuperActionBehavior
import com.dalvator.agencystudent.bean.liveclass.SuperActionBehaviorAskPermission
import com.dalvator.agencystudent.bean.liveclass.SuperActionControl
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOfAnsweringMachine
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOfRandom
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOnlineWork
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserSimpleInfo
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.core.constants.Key
import com.dalvator.agencystudent.features.liveclass.config.AgoraErrorConstant
import com.dalvator.agencystudent.features.liveclass.data.AudioAdjustManager
import com.dalvator.agencystudent.features.liveclass.data.addAudioStatistics
import com.dalvator.agencystudent.features.liveclass.data.addNetworkQuality
import com.dalvator.agencystudent.features.liveclass.data.addVideoStatistics
import com.dalvator.agencystudent.features.liveclass.data.defaultAvatar
import com.dalvator.agencystudent.features.liveclass.data.onAudioRtcChange
import com.dalvator.agencystudent.features.liveclass.data.onUserJoinedRtc
import com.dalvator.agencystudent.features.liveclass.data.onUserOfflineRtc
import com.dalvator.agencystudent.features.liveclass.data.onVideoRtcChange
import com.dalvator.agencystudent.features.liveclass.data.LiveClassTimerRecord
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.SessionStatus
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout
import com.dalvator.agencystudent.features.liveclass.interfaces.LiveClassEventHandler
import com.dalvator.agencystudent.features.liveclass.panels.statusbar.LiveClassStatusBar
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.validateActivity
import com.dalvator.common.extensions.KV
import com.dalvator.common.utils.Logger

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler

import java.nio.charset.Charset

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own beyond the activity reference; every flag, map and panel it touches
 * belongs to the activity or to LiveClassDataManager, so call order across these callbacks matters
 * only through that shared state.
 */
class LiveClassReceiveActionHandlerT(val mActivity: LiveClassActivity) : LiveClassEventHandler {

    /**
     * Two outcomes: when the user disconnected on purpose (mRtcDisconnectedByUser) and teacher
     * data exists, renders are detached and everyone is marked out of the video room without any
     * dialog; otherwise the network-error dialog is offered. The join flag is cleared first in
     * both cases.
     */
    override fun onLeaveRtcChannel() {
        mActivity.mRtcJoinChannelState = false
        // Only logs; execution continues, and the next condition guards every access to
        // mTeacherData.
        if (LiveClassDataManager.mTeacherData == null) {
            Logger.e("mMyUserData ==null return 是不是退出了 回调过来了")
        }
        if (LiveClassDataManager.mTeacherData != null && mActivity.mRtcDisconnectedByUser) {
            LiveClassDataManager.mTeacherData!!.render = null
            // The teacher is updated on its own, by user ID, because the teacher is not in the
            // front-seat map that the batch update below walks.
            onReceiveActionOfUserState(
                    SuperActionUserState(
                            userID = LiveClassDataManager.mTeacherData!!.userID,
                            isInTheVideoRoom = false,
                            cause = UserStateChangeCause.RTC,
                            origin = "onLeaveRtcChannel"
                    )
            )
            // Every front-seat render is dropped before the batch update, which reaches those same
            // users through the empty userID and isForAllUsers.
            LiveClassDataManager.mFrontSeatUserDataMap.values.forEach {
                it.render = null
            }
            // 空 userID 表示批量变更所有讲台用户
            onReceiveActionOfUserState(
                    SuperActionUserState(
                            userID = "",
                            isVideoON = false,
                            isInTheVideoRoom = false,
                            cause = UserStateChangeCause.RTC,
                            origin = "onLeaveRtcChannel"
                    )
            )
            // Leaving on purpose must not fall through to the error dialog below.
            return
        }
        Logger.d("LeaveRtcChannel Exit Room")
        // The dialog needs a live activity and mCanShowRtcRtmNetworkErrorDialog, which
        // onJoinRtcChannelSuccess sets to true; validateActivity is checked again just before
        // show.
        if (!mActivity.isFinishing && !mActivity.isDestroyed && mActivity.mCanShowRtcRtmNetworkErrorDialog) {
            mActivity.mRtcRtmNetworkErrorDialog.title(text = "音视频连接中断，无法正常上课，您可以继续等待网络恢复或者退出重进。")
            if (mActivity.validateActivity()) {
                mActivity.mRtcRtmNetworkErrorDialog.show()
            }
        }
    }

    /**
     * Decodes the payload with the platform default charset and drops null or empty messages. Only
     * data whose sender uid equals the course's teacher ID, parsed as an Int, reaches the action
     * engine; if that ID is not numeric, toIntOrNull yields null and every message is ignored.
     */
    override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
        val msg = data?.toString(Charset.defaultCharset())
        if (msg.isNullOrEmpty()) return
        if (LiveClassDataManager.mCourseEntity?.getTeacherID()?.toIntOrNull() == uid) {
            mActivity.mActionEngine.triggerReceiveMsg(msg, uid.toString())
        }
    }

    /**
     * CONNECTED clears the error tips; DISCONNECTED, RECONNECTING and FAILED push the raw state to
     * the status bar; any other state, such as CONNECTING, is ignored.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        Logger.d("[Agora] RTC CONNECTION_CHANGED $state $reason")
        when (state) {
            Constants.CONNECTION_STATE_CONNECTED -> {
                mActivity.mPanelManager.updateErrorTips()
            }
            Constants.CONNECTION_STATE_DISCONNECTED,
            Constants.CONNECTION_STATE_RECONNECTING, Constants.CONNECTION_STATE_FAILED -> {
                mActivity.findViewById<LiveClassStatusBar>(R.id.statusbar).updateNetworkState(state)
            }
            else -> return
        }
    }

    override fun onAudioVolumeIndication(
        speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?,
        totalVolume: Int
    ) {
        // Volume updates are skipped while the activity is paused, finishing or destroyed, so the
        // user list is not redrawn in the background.
        if (!mActivity.mInPause && !mActivity.isFinishing && !mActivity.isDestroyed) {
            mActivity.mLiveClassUserListFragment?.updateUserVolume(speakers, totalVolume)
        }
    }

    override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {
        // The room user count changes only when stats are present; the delay shown falls back to 0
        // when stats is null.
        stats?.run {
            mActivity.mRtcRoomUserCount = users
        }
        mActivity.findViewById<LiveClassStatusBar>(R.id.statusbar).updateNetWorkDelay(stats?.lastmileDelay ?: 0)
    }

    /**
     * Central entry point for state changes. An empty userID (isForAllUsers) is applied to each
     * front-seat user; any other ID is applied to one user. In both paths isUserStateChanged
     * returns a map whose keys are added into one change code, and only a non-zero sum reaches
     * checkUserStateUpdate. For example, change keys 2 and 8 give 10; an empty map or a zero sum
     * means nothing is reported.
     */
    override fun onReceiveActionOfUserState(superActionUserState: SuperActionUserState) {
        if (superActionUserState.isForAllUsers()) {
            Logger.d("批量变更状态：$superActionUserState")
            LiveClassDataManager.mFrontSeatUserDataMap.forEach {
                val data = it.value
                // Built before isUserStateChanged runs and logged only when a non-zero change is
                // found, so the log shows the state as it was before this update.
                val beforeLog = "批量状态更改之前(onReceiveActionOfUserState)：${data.userState}"
                val changeMap = data.isUserStateChanged(superActionUserState)
                if (changeMap.isNullOrEmpty()) {
                    // return@forEach only skips this user; the rest of the front seat is still
                    // processed.
                    return@forEach
                }
                val changeValue = changeMap.keys.sum()
                if (changeValue == 0) {
                    return@forEach
                }
                Logger.v(beforeLog)
                mActivity.checkUserStateUpdate(changeValue, data)
            }
        } else {
            // changeOnStageUser runs before the lookup, so it sees the update even when the user
            // is not found below.
            mActivity.changeOnStageUser(superActionUserState)

            // Lookup order: the teacher when the ID matches the course's teacher ID, otherwise the
            // front-seat map; a null result from either falls back to the rear-seat map. The
            // bystander map is not searched. mCourseEntity must be non-null.
            val data = when {
                LiveClassDataManager.mCourseEntity!!.getTeacherID() == superActionUserState.userID -> LiveClassDataManager.mTeacherData
                else -> LiveClassDataManager.mFrontSeatUserDataMap[superActionUserState.userID]
            } ?: LiveClassDataManager.mRearSeatUserDataMap[superActionUserState.userID]

            val beforeLog = "状态更改之前(onReceiveActionOfUserState)：${data?.userState}"
            // An unknown user ends the update after a log line; nothing else changes.
            if (data == null) {
                Logger.d("未找到[${superActionUserState.userID}]")
                return
            }
            val changeMap = data.isUserStateChanged(superActionUserState)
            if (changeMap.isNullOrEmpty()) {
                return
            }
            val changeValue = changeMap.keys.sum()
            if (changeValue == 0) {
                return
            }
            Logger.v(beforeLog)
            mActivity.checkUserStateUpdate(changeValue, data)
        }

    }

    override fun onMicrophoneIsOccupied() {

    }

    /**
     * Called once the engine has joined the channel. The own user is marked as in the video room
     * if the uid matches and the record is not already in the room, then error tips, the error
     * dialog, the progress state and the loading tip are refreshed, and billing info is set up
     * when the remote config turns charging on. mMyUserData must be non-null.
     */
    override fun onJoinRtcChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        Logger.i(mActivity.getLivingClassLog(LivingLogType.AGORA, "加入了房间(channel:$channel,uid:$uid,elapsed:$elapsed)"))
        if (mActivity.mRtcJoinChannelState) {
            mActivity.mRtcJoinChannelState = false
        }
        // The engine's Int uid is compared with the stored string user ID through string
        // formatting.
        if ("$uid" == LiveClassDataManager.mMyUserData!!.userID) {
            if (!LiveClassDataManager.mMyUserData!!.isInRoom()) {
                onReceiveActionOfUserState(
                        SuperActionUserState(
                                userID = LiveClassDataManager.mMyUserData!!.userID,
                                isInTheVideoRoom = true,
                                cause = UserStateChangeCause.RTC,
                                origin = "onJoinRtcChannelSuccess"
                        )
                )
            }
        }
        if (mActivity.mRtcJoinChannelState) {
            return
        }
        mActivity.mPanelManager.updateErrorTips()
        // From here on, later RTC drops may show the network-error dialog.
        mActivity.mCanShowRtcRtmNetworkErrorDialog = true
        if (mActivity.mRtcRtmNetworkErrorDialog.isShowing) {
            mActivity.mRtcRtmNetworkErrorDialog.dismiss()
        }
        // The bitwise and with 6 keeps only the bits worth 2 and 4 and clears the lowest bit and
        // all higher bits; for example 7 becomes 6 and 5 becomes 4.
        mActivity.mProgressState = mActivity.mProgressState and 6
        mActivity.showLoginLoadingTip()
        // Set only after the UI reset above.
        mActivity.mRtcJoinChannelState = true
        if (RemoteConfig.isChargeOn()) {
            mActivity.setupBillingInfo()
        }
    }

    /**
     * Builds a receive-side video sample from the remote stats, with the send-side fields left at
     * 0, and stores it on the teacher or on a front-seat user. The teacher's userID must parse as
     * an Int, or toInt throws.
     */
    override fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats) {
        val videoStatistics = CVideoStatistics(
                mTimeStampRecord = System.currentTimeMillis(),
                mWidth = stats.width,
                mHeight = stats.height,
                mReceivedBitRate = stats.receivedBitrate,
                mDecodedOutputFps = stats.decoderOutputFrameRate,
                mRendererOutputFps = stats.rendererOutputFrameRate,
                mPacketLossRate = stats.packetLossRate,
                mRxStreamRate = stats.rxStreamType,
                mFrozenRate = stats.frozenRate,
                mTotalFrozenTime = stats.totalFrozenTime,
                mSentFrameRate = 0,
                mSentBitrate = 0
        )

        // addVideoStatistics may return a state update; users in neither the teacher slot nor the
        // front seat get no sample, and updateInfo stays null.
        val updateInfo: SuperActionUserState? = when {
            LiveClassDataManager.mTeacherData!!.userID.toInt() == stats.uid -> {
                // The teacher's raw stats are kept on the activity as well; onUserJoinedRtc clears
                // them when the teacher rejoins.
                mActivity.mTeacherLastVideoStats = stats
                LiveClassDataManager.mTeacherData!!.addVideoStatistics(videoStatistics)
            }
            LiveClassDataManager.mFrontSeatUserDataMap.containsKey("${stats.uid}") -> {
                LiveClassDataManager.mFrontSeatUserDataMap["${stats.uid}"]?.addVideoStatistics(
                        videoStatistics
                )
            }
            else -> null
        }

        updateInfo?.let { state ->
            onReceiveActionOfUserState(state)
        }

        // The quality window is refreshed for every reported uid, even when no user record
        // matched.
        LiveClassBehaviorManager.updateNetworkQualityWindow(stats.uid)
    }

    /**
     * Converts the engine's remote video state and reason into the app's own pair (curState,
     * curReason) and sends visibility updates. Mapping: state 0 gives state 1 with reason 3 to 5,
     * 5 to 3, otherwise 4; state 1 gives (1, 1); state 2 gives (2, 1); state 3 gives state 4 with
     * reason 1 to 2, 8 to 6, otherwise 1; state 4 gives (1, 2); any other state leaves (0, 0). The
     * LiveClassTimerRecord calls run for whichever uid reported the change.
     */
    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        val data = when {
            LiveClassDataManager.mTeacherData!!.userID.toInt() == uid -> LiveClassDataManager.mTeacherData
            LiveClassDataManager.mFrontSeatUserDataMap.containsKey(uid.toString()) -> LiveClassDataManager.mFrontSeatUserDataMap[uid.toString()]
            else -> null
        }
        var curState = 0
        var curReason = 0
        when (state) {
            0 -> {
                curReason = when (reason) {
                    3 -> 5
                    5 -> 3
                    else -> 4
                }
                LiveClassTimerRecord.durationOfTeacherVideoBadTime()
                curState = 1
            }
            1 -> {
                curState = 1
                curReason = 1
            }
            2 -> {
                LiveClassTimerRecord.teacherVideoChangedGood()
                curState = 2
                curReason = 1
            }
            3 -> {
                LiveClassTimerRecord.teacherVideoChangedBad()
                curReason = when (reason) {
                    1 -> 2
                    8 -> 6
                    else -> 1
                }
                curState = 4
            }
            4 -> {
                LiveClassTimerRecord.durationOfTeacherVideoBadTime()
                curState = 1
                curReason = 2
            }
        }

        // Separate from the mapping above: decoding (2) marks the user as video on and in the
        // room, states 0 and 4 mark video off and out of the room, state 1 only logs, and state 3
        // sends no visibility update here.
        when (state) {
            1 -> {
                Logger.d("[Agora.action] onRemoteVideoStateChanged (REMOTE_VIDEO_STATE_STARTING) state=$state reason=$reason. Do nothing for now. uid=$uid")
            }
            2 -> {
                Logger.d("[Agora.action] onRemoteVideoStateChanged state=REMOTE_VIDEO_STATE_DECODING reason:$reason uid = $uid 视频流正常")
                onReceiveActionOfUserState(
                        SuperActionUserState(
                                userID = "$uid",
                                isVideoON = true,
                                isInTheVideoRoom = true,
                                cause = UserStateChangeCause.RTC,
                                origin = "onRemoteVideoStateChanged (REMOTE_VIDEO_STATE_DECODING) " +
                                        "state=$state reason=$reason uid=$uid turn on video"
                        )
                )
            }
            0, 4 -> {
                onReceiveActionOfUserState(
                        SuperActionUserState(
                                userID = "$uid",
                                isVideoON = false,
                                isInTheVideoRoom = false,
                                cause = UserStateChangeCause.RTC,
                                origin = "onRemoteVideoStateChanged " +
                                        "state=$state reason=$reason turn off video"
                        )
                )
            }
        }

        // onVideoRtcChange runs only when the mapped state differs from the stored mVideoState.
        // Example: engine state 3 with reason 8 maps to (4, 6), so a user whose mVideoState is 2
        // gets onVideoRtcChange(4, 6), while a user already at 4 is left alone.
        if (data != null && data.mVideoState != curState) {
            val update = data.onVideoRtcChange(state = curState, reason = curReason)
            update?.let { state ->
                onReceiveActionOfUserState(state)
            }
        }

        Logger.d("[Agora.action] onRemoteVideoStateChanged uid:$uid " +
                "state=${AgoraErrorConstant.remoteVideoState[state]} " +
                "reason=${AgoraErrorConstant.remoteVideoErrorReason[reason]}.")
        LiveClassBehaviorManager.updateNetworkQualityWindow(uid)
    }

    /**
     * Audio counterpart of onRemoteVideoStats. CAudioStatistics is filled by position; the last
     * two positions are 0 here, and onLocalAudioStats fills the last one with the sent bitrate.
     */
    override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats) {
        val audioStatistics = CAudioStatistics(
                System.currentTimeMillis(),
                stats.quality,
                stats.networkTransportDelay,
                stats.jitterBufferDelay,
                stats.audioLossRate,
                stats.numChannels,
                stats.receivedSampleRate,
                stats.totalFrozenTime,
                stats.frozenRate,
                0,
                0
        )

        val updateInfo: SuperActionUserState? = when {
            LiveClassDataManager.mTeacherData!!.userID.toInt() == stats.uid -> {
                // The teacher's raw audio stats are kept on the activity; onUserJoinedRtc resets
                // them to null.
                mActivity.mTeacherLastAudioStats = stats
                LiveClassDataManager.mTeacherData!!.addAudioStatistics(audioStatistics)
            }
            LiveClassDataManager.mFrontSeatUserDataMap.containsKey("${stats.uid}") -> {
                LiveClassDataManager.mFrontSeatUserDataMap["${stats.uid}"]?.addAudioStatistics(
                        audioStatistics
                )
            }
            else -> null
        }

        updateInfo?.let { state ->
            onReceiveActionOfUserState(state)
        }

        // Refreshed for every uid, matched or not.
        LiveClassBehaviorManager.updateNetworkQualityWindow(stats.uid)
    }

    /**
     * Converts the engine's remote audio state into (curState, curReason), which start as (0, 2).
     * Mapping: state 0 gives state 1 with reason 3 to 5, 5 to 3, 7 to 4, otherwise 1; states 1 and
     * 2 give (1, 1) and (2, 1); state 3 gives (4, 2); state 4 gives (1, 2); any other state gives
     * (0, 0). Example: state 0 with reason 7 yields (1, 4).
     */
    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        val data = when {
            LiveClassDataManager.mTeacherData!!.userID.toInt() == uid -> LiveClassDataManager.mTeacherData
            LiveClassDataManager.mFrontSeatUserDataMap.containsKey(uid.toString()) -> LiveClassDataManager.mFrontSeatUserDataMap[uid.toString()]
            else -> null
        }
        var curState = 0
        var curReason = 2
        when (state) {
            0 -> {
                curReason = when (reason) {
                    3 -> 5
                    5 -> 3
                    7 -> 4
                    else -> 1
                }
                curState = 1
            }
            1 -> {
                curState = 1
                curReason = 1
            }
            2 -> {
                curState = 2
                curReason = 1
            }
            3 -> {
                curState = 4
            }
            4 -> {
                curState = 1
            }
            else -> {
                curReason = 0
            }
        }
        // As with video, the user record changes only when the mapped state differs from the
        // stored mAudioState.
        if (data != null && data.mAudioState != curState) {
            val update = data.onAudioRtcChange(state = curState, reason = curReason)
            update?.let { state ->
                onReceiveActionOfUserState(state)
            }
        }
        // Reason 7 sets mRtcNetworkState to 1 whatever the state; when no user matched, the safe
        // call does nothing.
        if (7 == reason) {
            data?.mRtcNetworkState = 1
        }
        Logger.v("[AgoraMonitor] onRemoteAudioStateChanged [$uid] state:${AgoraErrorConstant.remoteAudioState[state]}" +
                " reason:${AgoraErrorConstant.remoteAudioErrorReason[reason]}")
        LiveClassBehaviorManager.updateNetworkQualityWindow(uid)
    }

    /**
     * Uid 0 is routed to the own user, any other uid to the teacher or a front-seat user. For the
     * own user the receive quality is checked and for others the send quality; a value of 0, 7 or
     * 8 in the checked field drops the sample before anything is stored. Samples for a uid
     * matching none of these are discarded, but the quality window is still refreshed.
     */
    override fun onNetworkQuality(chooseUser: Int, txQuality: Int, rxQuality: Int) {
        if (chooseUser == 0 && (0 == rxQuality || 7 == rxQuality || 8 == rxQuality)) return
        if (chooseUser != 0 && (0 == txQuality || 7 == txQuality || 8 == txQuality)) return
        val q = CNetworkQuality(System.currentTimeMillis(), txQuality, rxQuality)
        when {
            // This null check comes first so a late callback after leaving returns before any
            // other dereference; the teacher branch still assumes mTeacherData is set.
            LiveClassDataManager.mMyUserData == null -> {
                Logger.e("mMyUserData ==null return 是不是退出了 回调过来了")
                return
            }
            chooseUser == 0 -> LiveClassDataManager.mMyUserData!!.addNetworkQuality(q)
            LiveClassDataManager.mTeacherData!!.userID.toInt() == chooseUser -> LiveClassDataManager.mTeacherData!!.addNetworkQuality(q)
            LiveClassDataManager.mFrontSeatUserDataMap.containsKey("$chooseUser") -> LiveClassDataManager.mFrontSeatUserDataMap["$chooseUser"]?.addNetworkQuality(
                    q
            )
        }
        LiveClassBehaviorManager.updateNetworkQualityWindow(chooseUser)
    }

    /**
     * Only the sent bitrate is recorded, in the last position; all receive fields are 0. A state
     * update is forwarded only when the course role is neither BYSTANDER nor SUPERVISE, and
     * mCourseEntity is dereferenced only when an update was returned.
     */
    override fun onLocalAudioStats(stats: IRtcEngineEventHandler.LocalAudioStats) {
        val audioStatistics = CAudioStatistics(
                System.currentTimeMillis(),
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                stats.sentBitrate
        )
        // Log only; the own-user access below is null-safe.
        if (LiveClassDataManager.mTeacherData == null) {
            Logger.e("mMyUserData ==null return 是不是退出了 回调过来了")
        }
        val updateInfo: SuperActionUserState? = LiveClassDataManager.mMyUserData?.addAudioStatistics(audioStatistics)
        updateInfo?.let {
            if (LiveClassDataManager.mCourseEntity!!.role() !=  Role.BYSTANDER && LiveClassDataManager.mCourseEntity!!.role() != Role.SUPERVISE ) {
                onReceiveActionOfUserState(updateInfo)
            }
        }
        LiveClassBehaviorManager.updateNetworkQualityWindow(0)
    }

    /**
     * Local audio mapping, starting from (1, 0): state 1 gives (1, 1), state 2 gives (2, 1),
     * states 0 and 3 give state 1 with reason 7 when the engine reason is 2 and 6 otherwise, any
     * other state gives (0, 0). Example: state 3 with reason 2 becomes (1, 7). mMyUserData is
     * dereferenced with !! here.
     */
    override fun onLocalAudioStateChanged(state: Int, reason: Int) {
        var curState = 1
        var curReason = 0
        when (state) {
            1 -> {
                curReason = 1
            }
            2 -> {
                curState = 2
                curReason = 1
            }
            0, 3 -> {
                curReason = if (reason == 2) 7 else 6
            }
            else -> {
                curState = 0
                curReason = 0
            }
        }
        if (LiveClassDataManager.mMyUserData!!.mAudioState != curState) {
            val update = LiveClassDataManager.mMyUserData!!.onAudioRtcChange(state = curState, reason = curReason)
            update?.let { state ->
                onReceiveActionOfUserState(state)
            }
        }
        Logger.v("[AgoraMonitor] onLocalAudioStateChanged [0] state:${AgoraErrorConstant.localAudioState[state]}" +
                " reason:${AgoraErrorConstant.localAudioErrorReason[reason]}")
        LiveClassBehaviorManager.updateNetworkQualityWindow(0)
    }

    /**
     * Only the send-side frame rate and bitrate are filled. The same role filter as
     * onLocalAudioStats applies before the update is forwarded; mMyUserData must be non-null.
     */
    override fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats) {
        val videoStatistics = CVideoStatistics(
                mTimeStampRecord = System.currentTimeMillis(),
                mWidth = 0,
                mHeight = 0,
                mReceivedBitRate = 0,
                mDecodedOutputFps = 0,
                mRendererOutputFps = 0,
                mPacketLossRate = 0,
                mRxStreamRate = 0,
                mFrozenRate = 0,
                mTotalFrozenTime = 0,
                mSentFrameRate = stats.sentFrameRate,
                mSentBitrate = stats.sentBitrate

        )
        val updateInfo: SuperActionUserState? = LiveClassDataManager.mMyUserData!!.addVideoStatistics(videoStatistics)
        updateInfo?.let {
            if (LiveClassDataManager.mCourseEntity!!.role() !=  Role.BYSTANDER && LiveClassDataManager.mCourseEntity!!.role() != Role.SUPERVISE ) {
                onReceiveActionOfUserState(updateInfo)
            }
        }
        LiveClassBehaviorManager.updateNetworkQualityWindow(0)
    }

    /**
     * Local video mapping, same as onLocalAudioStateChanged except that states 0 and 3 give reason
     * 8 when the engine reason is 2 and 7 otherwise. Example: state 0 with reason 5 becomes (1,
     * 7). The own-user update is skipped when mMyUserData is null.
     */
    override fun onLocalVideoStateChanged(state: Int, reason: Int) {
        var curState = 1
        var curReason = 0
        when (state) {
            1 -> {
                curReason = 1
            }
            2 -> {
                curState = 2
                curReason = 1
            }
            0, 3 -> {
                curReason = if (reason == 2) 8 else 7
            }
            else -> {
                curState = 0
                curReason = 0
            }
        }
        if (LiveClassDataManager.mTeacherData == null) {
            Logger.e("mMyUserData ==null return 是不是退出了 回调过来了")
        }
        if (LiveClassDataManager.mMyUserData != null) {
            if (LiveClassDataManager.mMyUserData!!.mVideoState != curState) {
                val update = LiveClassDataManager.mMyUserData!!.onVideoRtcChange(state = curState, reason = curReason)
                update?.let { state ->
                    onReceiveActionOfUserState(state)
                }
            }
        }
        Logger.v("[AgoraMonitor] onLocalVideoStateChanged [0] state:${AgoraErrorConstant.localVideoState[state]}" +
                " reason:${AgoraErrorConstant.localVideoErrorReason[reason]}")
        LiveClassBehaviorManager.updateNetworkQualityWindow(0)
    }

    /**
     * Applies a new front-seat list from the teacher. Each incoming user is first registered
     * through onReceiveActionOfUpdateUser with the student role ordinal, so new IDs get a record.
     * A map then marks every current front-seat ID as REMOVE and each incoming ID as KEEP if it
     * was already there, otherwise ADD. Example: front {A, B} and incoming {B, C} give A to 1, B
     * to 3 and C to 2. The own user's engine role is switched next, then records move between
     * maps.
     */
    override fun onReceiveActionOfFrontSeatUserList(upcomingUserList: ArrayList<SuperActionUserState>, reason: Int) {
        val map = HashMap<String, Int>()
        onReceiveActionOfUpdateUser(upcomingUserList.map { state ->
            UserSimpleInfo(
                    userId = state.userID,
                    userNickName = state.userNickName,
                    userRole = Role.STUDENT.ordinal
            )
        })
        // The REMOVE marks must be written before the incoming list is read, so IDs present in
        // both end as KEEP.
        LiveClassDataManager.mFrontSeatUserDataMap.forEach { map[it.value.userID] = S_FRONT_SEAT_REMOVE }
        upcomingUserList.forEach {
            if (map.containsKey(it.userID)) {
                map[it.userID] = S_FRONT_SEAT_KEEP
            } else {
                map[it.userID] = S_FRONT_SEAT_ADD
            }
        }
        // Only an actual change of the own seat switches the engine role; a KEEP for the own user
        // leaves the engine untouched.
        if (map.containsKey(LoginManager.uid)) {
            if (S_FRONT_SEAT_REMOVE == map[LoginManager.uid]) {
                Logger.d("[LiveClass] [FrontSeat] BigClass [${LoginManager.uid}] go to rear seat , CLIENT_ROLE_AUDIENCE")
                // Leaving the front seat: the engine role becomes audience, local audio is muted,
                // and video is muted through the engine or the camera provider depending on
                // isCanUseVideo; the state then shows video, audio, hand and writing off.
                LiveClassDataManager.mRtcCommunicator?.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE)
                LiveClassDataManager.mRtcCommunicator?.muteLocalAudioStream(true)
                if (LiveClassDataManager.isCanUseVideo()) {
                    LiveClassDataManager.mRtcCommunicator?.muteLocalVideoStream(true)
                } else LiveClassDataManager.mCameraImageProvider?.muteCamera(true)
                onReceiveActionOfUserState(
                        SuperActionUserState(
                                userID = LiveClassDataManager.mMyUserData!!.userID,
                                isVideoON = false,
                                isAudioON = false,
                                isHandRaised = false,
                                isWritingEnabled = false,
                                cause = UserStateChangeCause.TEACHER,
                                origin = "go to rear seat"
                        )
                )
                mActivity.adjustVolume(
                        true,
                        AudioAdjustManager.getInitVolume(mActivity.mAudioManager)
                )
            }

            // Joining the front seat: becomes broadcaster, audio stays muted unless free speech is
            // on, and video or camera is unmuted; the state sent mirrors the audio setting.
            if (S_FRONT_SEAT_ADD == map[LoginManager.uid]) {
                Logger.d("[LiveClass] [FrontSeat] BigClass [${LoginManager.uid}] go to front seat , CLIENT_ROLE_BROADCASTER")
                // The local video timer is reset before the engine role changes.
                LiveClassTimerRecord.cleanLocalVideoTimer()
                LiveClassDataManager.mRtcCommunicator?.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)

                LiveClassDataManager.mRtcCommunicator?.muteLocalAudioStream(!LiveClassDataManager.mCourseStatus.freeSpeechStatus)
                if (LiveClassDataManager.isCanUseVideo()) {
                    LiveClassDataManager.mRtcCommunicator?.muteLocalVideoStream(false)
                } else LiveClassDataManager.mCameraImageProvider?.muteCamera(false)


                onReceiveActionOfUserState(
                        SuperActionUserState(
                                userID = LiveClassDataManager.mMyUserData!!.userID,
                                isVideoON = true,
                                isAudioON = LiveClassDataManager.mCourseStatus.freeSpeechStatus,
                                cause = UserStateChangeCause.TEACHER,
                                origin = "go to front seat"
                        )
                )

                mActivity.adjustVolume(
                        true,
                        AudioAdjustManager.getInitVolume(mActivity.mAudioManager)
                )
                if (reason == 0 && !AppConfig.isDebug) {
                    if (LiveClassDataManager.mCourseStatus.freeSpeechStatus) {
                        LiveClassDataManager.isLowPrice()
                    } else {
                        LiveClassDataManager.isLowPrice()
                    }
                }
            }
        }
        // Collect the records actually moved, so the user list can be updated in one pass on the
        // main thread.
        val back = ArrayList<LiveClassUserData>()
        val front = ArrayList<LiveClassUserData>()
        map.forEach {
            when (it.value) {
                // REMOVE: the record moves from the front map to the rear map, and moveToRear runs
                // before the state update, which clears video, audio, writing and play-video with
                // cause SESSION. For parents in listening mode, students not in the association
                // list are skipped and stay in the front map.
                S_FRONT_SEAT_REMOVE -> {
                    // 家长旁听模式下 直接屏蔽非关联学生
                    if (LiveClassDataManager.mMyUserData!!.role == Role.BYSTANDER_PARENTS && !mActivity.mAssociationStudentList.contains(it.key)) return@forEach
                    if (LiveClassDataManager.mFrontSeatUserDataMap.containsKey(it.key)) {
                        val data = LiveClassDataManager.mFrontSeatUserDataMap.remove(it.key)
                        if (data != null) {
                            data.moveToRear()
                            LiveClassDataManager.mRearSeatUserDataMap[it.key] = data
                            back.add(data)
                            onReceiveActionOfUserState(
                                    SuperActionUserState(
                                            userID = data.userID,
                                            isVideoON = false,
                                            isAudioON = false,
                                            isWritingEnabled = false,
                                            isPlayVideo = false,
                                            cause = UserStateChangeCause.SESSION,
                                            origin = "go to rear"
                                    )
                            )
                        }
                        Logger.d("zhangsan BigClass move user:${it.key} to rearSeat")
                    } else {
                        Logger.e("zhangsan BigClass we shouldn't reach here. ")
                    }
                }
                // ADD: the record comes from the rear map or, failing that, from the bystander
                // map, where its role is reset to STUDENT. When reason is non-zero, every moved
                // user other than the own user is marked out of the video room; the in-room state
                // for on-stage users is handled outside this method. KEEP entries need no work.
                S_FRONT_SEAT_ADD -> {
                    // 家长旁听模式下 直接屏蔽非关联学生
                    if (LiveClassDataManager.mMyUserData!!.role == Role.BYSTANDER_PARENTS && !mActivity.mAssociationStudentList.contains(it.key)) return@forEach
                    if (LiveClassDataManager.mRearSeatUserDataMap.containsKey(it.key)) {
                        val data = LiveClassDataManager.mRearSeatUserDataMap.remove(it.key)
                        data?.moveToFront()
                        if (reason != 0) {
                            if (data != null) {
                                if (!data.isMy) {
                                    data.userState.isInTheVideoRoom = false
                                }
                            }
                        }
                        // data!! assumes the rear map held a non-null value for a key it
                        // contained.
                        LiveClassDataManager.mFrontSeatUserDataMap[it.key] = data!!
                        front.add(data)
                        Logger.d("zhangsan BigClass move user:${it.key} to frontSeat")
                    } else {
                        val data = LiveClassDataManager.mByStanderUserDataMap.remove(it.key)
                        if (data != null) {
                            data.role = Role.STUDENT
                            data.moveToFront()
                            if (reason != 0) {
                                if (!data.isMy) {
                                    data.userState.isInTheVideoRoom = false
                                }
                            }
                            LiveClassDataManager.mFrontSeatUserDataMap[it.key] = data
                            front.add(data)
                        } else {
                            Logger.e("This log should not be printed. If you see this log, there is a bug here")
                        }
                    }
                }
            }
        }
        // Listeners in the BYSTANDER role get no list update. Parents in listening mode see only
        // associated students; other roles see every moved record. Both run on the main thread.
        if (LiveClassDataManager.mMyUserData!!.role != Role.BYSTANDER) {
            if (back.isNotEmpty() || front.isNotEmpty()) {
                if (LiveClassDataManager.mMyUserData!!.role == Role.BYSTANDER_PARENTS) {
                    mActivity.launch(Dispatchers.Main) {
                        mActivity.mLiveClassUserListFragment?.moveToRear(arrayListOf(*back.filter { mActivity.mAssociationStudentList.contains(it.userID) }.toTypedArray()))
                        mActivity.mLiveClassUserListFragment?.addToFront(arrayListOf(*front.filter { mActivity.mAssociationStudentList.contains(it.userID) }.toTypedArray()))
                    }
                } else {
                    mActivity.launch(Dispatchers.Main) {
                        mActivity.mLiveClassUserListFragment?.moveToRear(back)
                        mActivity.mLiveClassUserListFragment?.addToFront(front)
                    }
                }
            }
        }

    }

    /**
     * Applies the own state sent by the teacher. Video, audio and in-room flags are first
     * overwritten with the local values, so the message cannot change them directly; it is ignored
     * when the own user is not in the front seat. The audio flag then follows
     * audioStatusFromTeacher when free speech is off, media is playing, or lastPlayAudioStatus is
     * set and the two values differ. Example: free speech off, local audio on, teacher expects off
     * gives isAudioON false.
     */
    override fun onReceiveActionOfSelfState(superActionUserState: SuperActionUserState) {
        superActionUserState.isVideoON = LiveClassDataManager.mMyUserData!!.userState.isVideoON
        superActionUserState.isAudioON = LiveClassDataManager.mMyUserData!!.userState.isAudioON
        superActionUserState.isInTheVideoRoom = LiveClassDataManager.mMyUserData!!.userState.isInTheVideoRoom
        if (!LiveClassDataManager.mFrontSeatUserDataMap.containsKey(superActionUserState.userID)) {
            Logger.d("FrontSeat 不包含 [Self - ${superActionUserState.userID}]")
            return
        }
        if ((!LiveClassDataManager.mCourseStatus.freeSpeechStatus
                        || LiveClassDataManager.mCourseStatus.isPlayAudio
                        || LiveClassDataManager.mCourseStatus.isPlayVideo
                        || mActivity.lastPlayAudioStatus)
                && LiveClassDataManager.mMyUserData!!.userState.isAudioON
                != superActionUserState.audioStatusFromTeacher
        ) {
            Logger.d("freeSpeechStatus(${LiveClassDataManager.mCourseStatus.freeSpeechStatus})," +
                    "playAudio(${LiveClassDataManager.mCourseStatus.isPlayAudio})," +
                    "playVideo(${LiveClassDataManager.mCourseStatus.isPlayVideo})," +
                    "lastPlayAudioStatus(${mActivity.lastPlayAudioStatus})," +
                    "currentLocal：${superActionUserState.isAudioON},teacherExpect：${superActionUserState.audioStatusFromTeacher}")
            // 麦克风状态与老师期望保持一致
            superActionUserState.isAudioON = superActionUserState.audioStatusFromTeacher
        }
        superActionUserState.origin = "onReceiveActionOfSelfState(Self)"
        mActivity.changeOnStageUser(superActionUserState)
        val beforeLog = "Self状态更改之前(onReceiveActionOfSelfState)：${LiveClassDataManager.mMyUserData!!.userState}"
        // Same diff-and-sum rule as onReceiveActionOfUserState, applied to the own record.
        val changeMap = LiveClassDataManager.mMyUserData!!.isUserStateChanged(superActionUserState)
        if (changeMap.isNullOrEmpty()) {
            return
        }
        val changeValue = changeMap.keys.sum()
        if (changeValue == 0) {
            return
        }
        Logger.v(beforeLog)
        mActivity.checkUserStateUpdate(changeValue, LiveClassDataManager.mMyUserData!!)
    }

    override fun onReceiveActionOfControl(superActionControl: SuperActionControl) {
        // Panels may only be touched on the main thread, so the update is posted there.
        mActivity.launch(Dispatchers.Main) {
            mActivity.mPanelManager.update(superActionControl)
        }
    }

    /**
     * Only SuperActionBehaviorAskPermission is handled. The teacher image change, its KV copy
     * keyed by the teacher ID and the list refresh all sit inside the apply block, so they are all
     * skipped when the user list fragment is null. The permission answer is sent only when the
     * target ID equals the logged-in uid.
     */
    override fun onReceiveActionOfMyBehavior(superActionBehavior: SuperActionBehavior) {
        if (superActionBehavior is SuperActionBehaviorAskPermission) {
            Logger.d("SuperActionBehaviorAskPermission ${superActionBehavior.imageUrl} 156")
            mActivity.runOnUiThread {
                mActivity.mLiveClassUserListFragment?.apply {
                    LiveClassDataManager.mTeacherData!!.teacherRenderImg = superActionBehavior.imageUrl
                    KV.set(Key.getTeacherRenderImgUrlKy(LiveClassDataManager.mTeacherData!!.userID), superActionBehavior.imageUrl)
                    updateUserState(LiveClassDataManager.mTeacherData!!.userID)
                }
            }
            if (superActionBehavior.mTargetUserID.toString() == LoginManager.uid) {
                Logger.d("SuperActionBehaviorAskPermission send  157")
                mActivity.mLiveClassCommunicationHandler.onAnswerPermissionRequested()
            }
        }
    }

    /**
     * Free speech and canvas size are written at once; every other step runs later in a
     * main-thread coroutine, in order. Each isXxxChanged check compares the stored course status
     * with the incoming one and drives one control, state or panel update.
     */
    override fun onReceiveActionOfCourseStatus(sessionStatus: SessionStatus) {
        LiveClassDataManager.mCourseStatus.freeSpeechStatus = sessionStatus.freeSpeech
        LiveClassDataManager.mCourseStatus.canvasWidth = sessionStatus.canvasWidth
        LiveClassDataManager.mCourseStatus.canvasHeight = sessionStatus.canvasHeight
        mActivity.launch(Dispatchers.Main) {
            // True only when the stored isPlayAudio is true and the incoming playAudioState is
            // false; onReceiveActionOfSelfState reads this flag to decide whether to follow the
            // teacher's audio setting.
            mActivity.lastPlayAudioStatus = LiveClassDataManager.mCourseStatus.isPlayAudio && !sessionStatus.playAudioState
            // 处理课程状态引起的 答题器变化
            if (LiveClassDataManager.mCourseStatus.isChoiceQuestionStatusChanged(sessionStatus)) {
                onReceiveActionOfControl(
                    SuperActionControlOfAnsweringMachine(
                        sessionStatus.isInAnswerMachine,
                        sessionStatus.answerMachineID,
                        sessionStatus.numOfAnswerMachineChoices,
                        sessionStatus.answerAlarmClockTime,
                        sessionStatus.numOfAnswerMachineNotice
                    )
                )
            }
            // 处理课程状态引起的 随堂作业变化
            if (LiveClassDataManager.mCourseStatus.isHomeworkStatusChanged(sessionStatus)) {
                onReceiveActionOfControl(
                    SuperActionControlOnlineWork.newInstance(
                        sessionStatus.isInOnSiteHomework,
                        sessionStatus.onsiteHomeworkID,
                        sessionStatus.materialID,
                        sessionStatus.pageNum
                    )
                )
            }
            // 处理课程状态引起的 视频开关状态
            if (LiveClassDataManager.mCourseStatus.isPlayVideoStatusChanged(sessionStatus)) {
                onReceiveActionOfUserState(
                    SuperActionUserState(
                        userID = LiveClassDataManager.mTeacherData!!.userID,
                        isPlayVideo = sessionStatus.playVideoState,
                        cause = UserStateChangeCause.TEACHER,
                        origin = "onReceiveActionOfCourseStatus"
                    )
                )
            }

            // 处理课程状态引起的 随机点名变化
            if (LiveClassDataManager.mCourseStatus.isRandomWindowStatusChanged(sessionStatus)) {
                // A value of 1 opens the roll call setup only when the panel's random status is
                // CLOSE; any other value sends EXIT.
                if (sessionStatus.randomWindowStatus == 1) {
                    if (mActivity.mPanelManager.randomStatus == SuperActionControlOfRandom.RANDOM.CLOSE) {
                        onReceiveActionOfControl(SuperActionControlOfRandom(SuperActionControlOfRandom.RANDOM.SETUP))
                    }
                } else {
                    onReceiveActionOfControl(SuperActionControlOfRandom(SuperActionControlOfRandom.RANDOM.EXIT))
                }
            }
            // 处理课程状态引起的 讨论状态变化
            if (LiveClassDataManager.mCourseStatus.isOpenDiscussStatusChanged(sessionStatus)) {
                mActivity.mPanelManager.updateDiscussStatus()
            }
            // 黑板显隐
            if (sessionStatus.indexOfInstructionForTopUp == 0) {
                mActivity.mLiveClassDrawingViewHandler.downBlackboard(mActivity.mLastBlackboardSequenceNumber)
            } else {
                mActivity.mLiveClassDrawingViewHandler.showBlackboard(sessionStatus.indexOfInstructionForTopUp)
                val blackboardMarginLeft =
                        (mActivity.drawingViewWidth * sessionStatus.blackboardLeftVal / sessionStatus.canvasWidth.toFloat()).toInt()
                mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.moveBlackboard(blackboardMarginLeft)
            }
            // 学生提问Tip变更
            if (sessionStatus.isStudentPostMaterial) {
                if (sessionStatus.postingUserID == LoginManager.uid) {
                    mActivity.mPanelManager.updateQuestionPanel(sessionStatus.studentPostMaterialActionID)
                }
                mActivity.mLiveClassUserListFragment?.updateUserStateByAnswerQuestion(sessionStatus.postingUserID, sessionStatus.studentPostMaterialActionID)
            } else {
                mActivity.mPanelManager.updateQuestionPanel()
                mActivity.mLiveClassUserListFragment?.updateUserStateByAnswerQuestion(sessionStatus.postingUserID)
            }
            if (LiveClassDataManager.mCourseStatus.playModeChanged(sessionStatus)) {
                // 1 plays full screen, 2 plays on a selected screen, and any other value stops
                // full-screen play; the panels are refreshed first in every case.
                when (sessionStatus.fullScreenVideo) {
                    1 -> {
                        Logger.d("全屏播放视频模式")
                        mActivity.mPanelManager.updateByCourseStatus()
                        mActivity.startFullScreenPlaying(true)
                    }
                    2 -> {
                        Logger.d("选择屏幕播放视频模式")
                        mActivity.mPanelManager.updateByCourseStatus()
                        mActivity.startFullScreenPlaying(false)
                    }
                    else -> {
                        Logger.d("取消全屏播放视频模式")
                        mActivity.mPanelManager.updateByCourseStatus()
                        mActivity.stopFullScreenPlaying()
                    }
                }
            }

            // The countdown is refreshed on every status message, changed or not.
            mActivity.mPanelManager.updateCountdown(
                    sessionStatus.timeOfCountDown,
                    sessionStatus.stateOfCountDown,
                    sessionStatus.countDownStyle,
                    sessionStatus.countDownTotalTime,
                    sessionStatus.countDownTitle
            )
        }

    }

    /**
     * Teacher leaving: the timer and communicator are told at once; the leave handling starts only
     * when it is not already running and the teacher is not still seen through RTC or RTM. It sets
     * mIsHandlingTeacherLeave, records the time and starts the leave check. Other uids affect only
     * front-seat records; rear-seat users are not tracked here.
     */
    override fun onUserOfflineRtc(uid: Int) {
        if (uid == LiveClassDataManager.mTeacherData!!.userID.toInt()) {
            LiveClassTimerRecord.teacherLeaveRtc()
            LiveClassDataManager.mRtcCommunicator?.setTeacherOnline(false)
            Logger.d("onUserOffline  ----  teacherInRoomByRtcRtm:${mActivity.mLiveClassCommunicationHandler.teacherInRoomByRtcRtm()}")
            if (!mActivity.mIsHandlingTeacherLeave && !mActivity.mLiveClassCommunicationHandler.teacherInRoomByRtcRtm()) {
                mActivity.mIsHandlingTeacherLeave = true
                mActivity.mLastTeacherOfflineSecond = mActivity.mTimeAcc
                mActivity.mActionEngine.teacherLeaveTimeCheck()
                mActivity.updateStudentStatusOnTeacherLeave()
            }
            LiveClassDataManager.mTeacherData!!.onUserOfflineRtc()
            LiveClassTimerRecord.durationOfTeacherVideoBadTime()
        } else {
            val data = LiveClassDataManager.mFrontSeatUserDataMap["${uid}"]
            if (data != null) {
                data.onUserOfflineRtc()
            }
        }
    }

    /**
     * Called with a source tag. Only the source "RTC" counts as the teacher truly rejoining: the
     * timer, online flag and leave check are reset, and the join is announced twice. Teacher
     * priority is raised for any source.
     */
    override fun onUserJoinedRtc(uid: String, src: String) {
        if (LiveClassDataManager.mTeacherData!!.userID == uid) {
            Logger.d("zhangsan onUserJoinedRtc " + uid + " from " + src)
            if (src == "RTC") {
                LiveClassTimerRecord.teacherJoinRtc()
                LiveClassDataManager.mRtcCommunicator?.setTeacherOnline(true)
                mActivity.mActionEngine.cancelTeacherLeaveTimeCheck()
                LiveClassDataManager.mTeacherData!!.onUserJoinedRtc()
                // Random.nextLong(2000, 5000) yields 2000 to 4999 ms; the second send uses double
                // that delay, so a draw of 3200 sends at 3200 ms and 6400 ms.
                val randomDelay = Random.nextLong(2000, 5000)
                Logger.d("onUserJoinedRtc sendStudentJoin() randomDelay:$randomDelay")
                mActivity.mainThreadHandler.postDelayed({
                    mActivity.mActionEngine.sendStudentJoin()
                }, randomDelay)
                mActivity.mainThreadHandler.postDelayed({
                    mActivity.mActionEngine.sendStudentJoin()
                }, randomDelay * 2)
                // Cleared so stale stats from before the rejoin are not kept.
                mActivity.mTeacherLastAudioStats = null
                mActivity.mTeacherLastVideoStats = null
            }
            LiveClassDataManager.mRtcCommunicator?.setRemoteUserPriority(LiveClassDataManager.mTeacherData!!.userID.toInt(),
                    Constants.USER_PRIORITY_HIGH
            )
        } else {
            // 上讲台用户加入房间逻辑在上台onTrigger中
            if (src == "RTC") {
                // Only front-seat users are marked joined here, and only for the RTC source.
                val data = LiveClassDataManager.mFrontSeatUserDataMap[uid]
                if (data != null) {
                    data.onUserJoinedRtc()
                }
            }
        }
    }

    /**
     * Tells the teacher by peer message whether the local stream fell back (1) or recovered (0);
     * the teacher ID is both the recipient and the last field of the bracketed body.
     */
    override fun onLocalPublishFallback(fallbackOrRecover: Boolean) {
        mActivity.mActionEngine.sendPTPMsg(
                LiveClassDataManager.mCourseEntity!!.getTeacherID(),
                "[0,159,${if (fallbackOrRecover) 1 else 0},${LiveClassDataManager.mCourseEntity!!.getTeacherID()}]",
                1,
                "onLocalPublishFallback"
        )
    }

    /**
     * Unlike onLeaveRtcChannel, the dialog here checks only mCanShowRtcRtmNetworkErrorDialog, not
     * the activity's lifecycle.
     */
    override fun onJoinRtcChannelFailure(elapsed: Int) {
        mActivity.mRtcJoinChannelState = false
        Logger.d("onJoinRtcChannelFailure RTC 登录失败，强制退出，重新登录")
        if (mActivity.mCanShowRtcRtmNetworkErrorDialog) {
            mActivity.mRtcRtmNetworkErrorDialog.title(text = "音视频连接中断，无法正常上课，您可以继续等待网络恢复或者退出重进。")
            mActivity.mRtcRtmNetworkErrorDialog.show()
        }
    }

    override fun onReceiveActionOfVideoCardStatus(action: ActionVideoCardPlayStatus) {
        Logger.d("[LiveClass] [VideoPlayer] $action")
        // Layer 0 goes to the PPT animation; other layers are video cards that count heartbeats
        // and map coordinates.
        if (action.mLayerIndex == 0) {
            // 如果是PPT视频窗口
            mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.addPPTAnimation(action)
        } else {
            // 统计使用
            mActivity.timeOfLastReceiveVideoCardStatus = mActivity.mTimeAcc
            // The time and count of the last card status are kept; the count is passed to
            // updateVideoCard.
            mActivity.mReceivedVideoCardHeartbeatTimes += 1L
            // 讲台成员宽度
            val onStagePanelWidth = mActivity.findViewById<View>(R.id.viewStartMargin).width
            // 讲台宽度
            action.mPlayerStartX = (action.mPlayerStartX + onStagePanelWidth)
            // Play state 1 updates the card, 2 pauses it, 0 and 3 remove it, and any other value
            // is ignored.
            when (action.mPlayState) {
                1 -> mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.updateVideoCard(
                        action,
                        mActivity.mReceivedVideoCardHeartbeatTimes
                )
                2 -> mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.pauseVideoCard(action)
                0, 3 -> mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.removeVideoCard()
                else -> {
                }
            }
        }

    }

    /**
     * 收到师生私信
     */
    override fun onReceivePrivateChatMsg(actionFlow: ActionsFlow) {
        // Posted to the main thread; the message keeps its scTm time, unlike public chat messages.
        mActivity.mainThreadHandler.post {
            mActivity.mPanelManager.appendPrivateChatMsg(
                    ActionMessage(
                            scMsg = actionFlow.scMsg,
                            scType = actionFlow.scType,
                            scRec = actionFlow.scRec,
                            scTm = actionFlow.scTm
                    )
            )
        }
        Logger.i(mActivity.getLivingClassLog(LivingLogType.SIGNAL, "收到私信消息"))
    }


    /**
     * 收到班级公开讨论
     */
    override fun onReceivePublicChatMsg(actionFlow: ActionsFlow) {
        // Built without scTm, so public messages use whatever default ActionMessage gives that
        // field.
        mActivity.mainThreadHandler.post {
            mActivity.mPanelManager.appendPublicChatMsg(
                    ActionMessage(
                            scMsg = actionFlow.scMsg,
                            scType = actionFlow.scType,
                            scRec = actionFlow.scRec
                    )
            )
        }
        Logger.i(mActivity.getLivingClassLog(LivingLogType.SIGNAL, "收到讨论消息"))
    }

    override fun onReceiveActionOfBlackList(blackUserList: ArrayList<String>) {
        // The list is replaced, not merged: an empty incoming list leaves the blacklist empty.
        LiveClassDataManager.mCourseStatus.blackList.clear()
        if (blackUserList.isNotEmpty()) {
            LiveClassDataManager.mCourseStatus.blackList.addAll(blackUserList)

        }
    }

    /**
     * Adds or refreshes user records from a list of simple infos, skipping the own user. New
     * students go to the rear-seat map, but for parents in listening mode only if associated; new
     * non-students go to the bystander map or update the record already there. Known users have
     * their nickname and role updated in place. The rear-seat list is refreshed only when a
     * student was added.
     */
    override fun onReceiveActionOfUpdateUser(userList: List<UserSimpleInfo>) {
        val all = LiveClassDataManager.getCourseParticipants()
        var refresh = false
        userList.forEach { notice ->
            if (notice.userId != LiveClassDataManager.mMyUserData!!.userID) {

                // getCourseParticipants decides whether a user is known; only users absent from it
                // get a new record.
                val exist = all.firstOrNull { it.userID == notice.userId }
                if (exist == null) {
                    val user = LiveClassUserData.newInstance(
                        notice.userId, notice.userNickName,
                        defaultAvatar[Random.nextInt(0, 9)], false
                    )
                    user.role = notice.role
                    when (notice.role) {
                        Role.STUDENT -> {
                            if (LiveClassDataManager.mMyUserData!!.role == Role.BYSTANDER_PARENTS) {
                                if (mActivity.mAssociationStudentList.contains(notice.userId)) {
                                    LiveClassDataManager.mRearSeatUserDataMap[notice.userId] = user
                                    refresh = true
                                } else {
                                    // return@forEach skips only this user, so the rest of the list
                                    // is still processed.
                                    return@forEach
                                }
                            } else {
                                LiveClassDataManager.mRearSeatUserDataMap[notice.userId] = user
                                refresh = true
                            }
                        }
                        else -> {
                            val by = LiveClassDataManager.mByStanderUserDataMap[notice.userId]
                            if (by != null) {
                                by.role = notice.role
                                by.userNickName = notice.userNickName
                            } else {
                                LiveClassDataManager.mByStanderUserDataMap[notice.userId] = user
                            }
                        }
                    }

                } else {
                    if (exist.userNickName != notice.userNickName || exist.role != notice.role) {
                        Logger.d("更新 [${notice.userId}] 信息. before:${exist.userNickName}-${exist.role}, after:${notice.userNickName}-${notice.role}")
                        exist.userNickName = notice.userNickName
                        exist.role = notice.role
                    }
                }
            }

        }
        // Bystander changes and in-place edits do not trigger this refresh.
        if (refresh) {
            mActivity.mLiveClassUserListFragment?.updateRearSeatStudent()
        }
    }


    /**
     * Diff markers used by onReceiveActionOfFrontSeatUserList: 1 leave the front seat, 2 join it,
     * 3 stay. Only 1 and 2 cause a move.
     */
    companion object {
        private const val S_FRONT_SEAT_REMOVE = 1
        private const val S_FRONT_SEAT_ADD = 2
        private const val S_FRONT_SEAT_KEEP = 3
    }
}
