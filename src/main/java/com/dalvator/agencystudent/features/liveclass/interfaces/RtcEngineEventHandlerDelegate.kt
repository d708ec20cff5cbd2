/*
 * Turns Agora RTC engine callbacks into calls on a LiveClassEventHandler. Almost every forwarded
 * event is posted onto the main thread through a Handler bound to the main looper. Each override
 * logs, may record an analytics event, and then posts a Runnable that reads mCallBackHandler only
 * when it runs, so nulling or replacing the listener also affects events that are already queued.
 * Several callbacks become partial SuperActionUserState updates tagged with cause RTC and an
 * origin string naming the callback. The engine-facing object is built while the delegate is
 * initialized and is exposed through mRtcEventHandler so it can be registered with the engine.
 */
package com.dalvator.agencystudent.features.liveclass.interfaces

import android.os.Handler
import android.os.Looper
import com.dalvator.agencystudent.analyze.ReporterManager
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import com.dalvator.agencystudent.features.liveclass.LivingLogType
import com.dalvator.agencystudent.features.liveclass.data.LiveClassEventManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassTimerRecord
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.utils.Logger
import io.agora.rtc.IRtcEngineEventHandler

class RtcEngineEventHandlerDelegate {
    /**
     * Created on first use and shared by every callback below. Runnables posted from the same
     * thread run on the main looper in the order they were posted, so listener calls keep the
     * engine's callback order.
     */
    private val mainThreadHandler:Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Every posted Runnable calls it with ?., so any event that runs while this is null is dropped
     * without error.
     */
    var mCallBackHandler: LiveClassEventHandler?=null
    var mRemoteTeacherId = 0

    /**
     * Property initializers, including the anonymous handler in mRtcEventHandler, run before this
     * body. That is harmless because the handler reads mCallBackHandler only when a Runnable
     * executes, not when it is built.
     */
    constructor(
        callBackHandler: LiveClassEventHandler?,
        remoteTeacherId: Int
    ) {
        mCallBackHandler = callBackHandler
        mRemoteTeacherId = remoteTeacherId
    }

    /**
     * Nullable and mutable, so a caller can swap or clear the engine-facing object. Clearing it
     * does not stop Runnables that are already queued.
     */
    var mRtcEventHandler: IRtcEngineEventHandler? =
        object : IRtcEngineEventHandler() {
            private var mCountOfAudioLowLevel = 0
            private var mIsStartTimerOfAudioLowLevel = false
            // The payload is forwarded to the listener exactly as received, together with the
            // sender uid and the stream id.
            override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
                super.onStreamMessage(uid, streamId, data)
                mainThreadHandler.post(
                    Runnable {
                        mCallBackHandler?.onStreamMessage(
                            uid,
                            streamId,
                            data
                        )
                    }
                )
            }

            // Only logged. A remote user's render state is not updated here; only the local user
            // gets isRenderFrame through onFirstLocalVideoFrame.
            override fun onFirstRemoteVideoFrame(
                uid: Int,
                width: Int,
                height: Int,
                elapsed: Int
            ) {
                super.onFirstRemoteVideoFrame(uid, width, height, elapsed)
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onFirstRemoteVideoFrame uid = $uid, width = $width, height = $height, elapsed = $elapsed 远端第一帧视频解码成功"
                )
            }

            override fun onFirstLocalAudioFrame(elapsed: Int) {
                super.onFirstLocalAudioFrame(elapsed)
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onFirstLocalAudioFrame 本地第一帧音频解码成功"
                )
            }

            // Unlike most overrides this does not call super. It marks the logged-in user
            // (LoginManager.uid) as both video on and rendering once the first local frame
            // arrives.
            override fun onFirstLocalVideoFrame(
                width: Int,
                height: Int,
                elapsed: Int
            ) {
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onFirstLocalVideoFrame 本地第一帧视频解码成功"
                )
                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onReceiveActionOfUserState(
                        SuperActionUserState(
                            userID = LoginManager.uid,
                            isVideoON = true,
                            isRenderFrame = true,
                            cause = UserStateChangeCause.RTC,
                            origin = "RtcEngineEventHandlerDelegate.onFirstLocalVideoFrame"
                        )
                    )
                })
            }

            // The order inside the Runnable matters: onUserJoinedRtc fires first, then the state
            // update setting isInTheVideoRoom. The int uid becomes a String to match
            // SuperActionUserState.userID.
            override fun onUserJoined(uid: Int, elapsed: Int) {
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onUserJoined uid = $uid, elapsed = $elapsed  用户加入房间"
                )
                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onUserJoinedRtc(uid.toString(), src = "RTC")
                    mCallBackHandler?.onReceiveActionOfUserState(
                        SuperActionUserState(
                            userID = uid.toString(),
                            isInTheVideoRoom = true,
                            cause = UserStateChangeCause.RTC,
                            origin = "RtcEngineEventHandlerDelegate.onUserJoined"
                        )
                    )
                })
            }

            // The reason code is only logged. Whatever the reason, the user is reset to video off,
            // not on stage, hand down, userOnStageState 0, out of the room and not rendering.
            override fun onUserOffline(uid: Int, reason: Int) {
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onUserOffline uid = $uid, reason = $reason 用户离开房间"
                )
                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onUserOfflineRtc(uid)
                    mCallBackHandler?.onReceiveActionOfUserState(
                        SuperActionUserState(
                            userID = uid.toString(),
                            isVideoON = false,
                            isOnStage = false,
                            isHandRaised = false,
                            userOnStageState = 0,
                            isInTheVideoRoom = false,
                            isRenderFrame = false,
                            cause = UserStateChangeCause.RTC,
                            origin = "RtcEngineEventHandlerDelegate.onUserOffline"
                        )
                    )
                })
            }

            // Both listener calls share one Runnable. The user state gets isFallback first, then
            // onLocalPublishFallback fires, so that callback already sees the updated state. True
            // means falling back to audio only; false means recovering.
            override fun onLocalPublishFallbackToAudioOnly(isFallbackOrRecover: Boolean) {
                super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover)
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onLocalPublishFallbackToAudioOnly() isFallbackOrRecover = $isFallbackOrRecover "
                )
                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onReceiveActionOfUserState(
                        SuperActionUserState(
                            userID = LoginManager.uid,
                            isFallback = isFallbackOrRecover,
                            cause = UserStateChangeCause.RTC,
                            origin = "RtcEngineEventHandlerDelegate.onLocalPublishFallbackToAudioOnly"
                        )
                    )
                    mCallBackHandler?.onLocalPublishFallback(isFallbackOrRecover)
                })
            }

            // No separate fallback callback fires for the remote side. Only the state update is
            // sent.
            override fun onRemoteSubscribeFallbackToAudioOnly(
                uid: Int,
                isFallbackOrRecover: Boolean
            ) {
                super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover)
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onRemoteSubscribeFallbackToAudioOnly() uid = $uid, isFallbackOrRecover = $isFallbackOrRecover "
                )
                // This describes what the local client receives from the remote uid, but it is
                // stored in that uid's isFallback field alongside publish-side fallback.
                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onReceiveActionOfUserState(
                        SuperActionUserState(
                            userID = uid.toString(),
                            isFallback = isFallbackOrRecover,
                            cause = UserStateChangeCause.RTC,
                            origin = "RtcEngineEventHandlerDelegate.onRemoteSubscribeFallbackToAudioOnly"
                        )
                    )
                })
            }

            // Sets isAudioON true for the remote uid when its first audio frame decodes. A later
            // onUserMuteAudio can set it back to false.
            override fun onFirstRemoteAudioFrame(uid: Int, elapsed: Int) {
                super.onFirstRemoteAudioFrame(uid, elapsed)
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onFirstRemoteAudioFrame() uid = $uid, elapsed = $elapsed 远端第一帧音频解码成功"
                )
                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onReceiveActionOfUserState(
                        SuperActionUserState(
                            userID = uid.toString(),
                            isAudioON = true,
                            cause = UserStateChangeCause.RTC,
                            origin = "RtcEngineEventHandlerDelegate.onFirstRemoteAudioFrame"
                        )
                    )
                })
            }

            override fun onUserMuteAudio(uid: Int, muted: Boolean) {
                Logger.i(
                    "${LivingLogType.AGORA.action} callback = onUserMuteAudio uid = $uid, muted = $muted 用户是否关闭声音"
                )
                mainThreadHandler?.post(Runnable {
                    // The engine reports muted, while the state tracks publishing, so the value is
                    // inverted. For example, muted = true becomes isAudioON = false.
                    mCallBackHandler?.onReceiveActionOfUserState(
                        SuperActionUserState(
                            userID = uid.toString(),
                            isAudioON = !muted,
                            cause = UserStateChangeCause.RTC,
                            origin = "RtcEngineEventHandlerDelegate.onUserMuteAudio"
                        )
                    )
                })
            }

            // Periodic statistics are forwarded without logging or calling super. A null value is
            // passed through as is, unlike the remote stats overrides below, which drop null.
            override fun onRtcStats(stats: RtcStats?) {
                mainThreadHandler?.post(Runnable { mCallBackHandler?.onRtcStats(stats) })
            }

            // The raw state and reason ints are passed through untranslated; any meaning is left
            // to the listener.
            override fun onConnectionStateChanged(state: Int, reason: Int) {
                super.onConnectionStateChanged(state, reason)
                mainThreadHandler.post(
                    Runnable {
                        mCallBackHandler?.onConnectionStateChanged(
                            state,
                            reason
                        )
                    }
                )
            }

            // Forwarded unchanged. The parameter is non-null here, so no guard is needed, unlike
            // the remote stats callbacks.
            override fun onLocalVideoStats(stats:LocalVideoStats) {
                super.onLocalVideoStats(stats)
                mainThreadHandler?.post(Runnable { mCallBackHandler?.onLocalVideoStats(stats) })
            }

            override fun onLocalAudioStats(stats:LocalAudioStats) {
                super.onLocalAudioStats(stats)
                mainThreadHandler?.post(Runnable { mCallBackHandler?.onLocalAudioStats(stats) })
            }

            // State and error codes for the local microphone are forwarded as raw ints.
            override fun onLocalAudioStateChanged(state: Int, error: Int) {
                super.onLocalAudioStateChanged(state, error)
                mainThreadHandler?.post(
                    Runnable {
                        mCallBackHandler?.onLocalAudioStateChanged(state, error)
                    }
                )
            }

            // Same pattern as the local audio state: raw ints reach the listener on the main
            // thread.
            override fun onLocalVideoStateChanged(state: Int, error: Int) {
                super.onLocalVideoStateChanged(state, error)
                mainThreadHandler?.post(
                    Runnable {
                        mCallBackHandler?.onLocalVideoStateChanged(state, error)
                    }
                )
            }

            // A null report returns before anything is posted, so the listener's
            // onRemoteVideoStats never receives null.
            override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
                super.onRemoteVideoStats(stats)
                    if (stats == null)
                    return
                mainThreadHandler?.post(
                    Runnable {
                        mCallBackHandler?.onRemoteVideoStats(stats)
                    }
                )
            }

            // The lambda passed to post is converted to a Runnable, which behaves the same as the
            // explicit Runnable used elsewhere.
            override fun onRemoteVideoStateChanged(
                uid: Int,
                state: Int,
                reason: Int,
                elapsed: Int
            ) {
                super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
                mainThreadHandler?.post({
                    mCallBackHandler?.onRemoteVideoStateChanged(
                        uid,
                        state,
                        reason,
                        elapsed
                    )
                })
            }

            // Remote audio state changes reach the listener as raw ints and are not turned into a
            // SuperActionUserState. Audio state updates come only from onFirstRemoteAudioFrame and
            // onUserMuteAudio.
            override fun onRemoteAudioStateChanged(
                uid: Int,
                state: Int,
                reason: Int,
                elapsed: Int
            ) {
                super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
                mainThreadHandler?.post({
                    mCallBackHandler?.onRemoteAudioStateChanged(
                        uid,
                        state,
                        reason,
                        elapsed
                    )
                })
            }

            // Same null guard as onRemoteVideoStats: null reports are discarded on the engine's
            // thread.
            override fun onRemoteAudioStats(stats: RemoteAudioStats?) {
                super.onRemoteAudioStats(stats)
                if (stats == null)
                    return

                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onRemoteAudioStats(stats)
                })
            }

            // Upload and download quality values are forwarded unchanged for whichever uid the
            // engine reports.
            override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
                super.onNetworkQuality(uid, txQuality, rxQuality)
                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onNetworkQuality(uid, txQuality, rxQuality)
                })
            }

            override fun onError(err: Int) {
                Logger.i(
                    "${LivingLogType.AGORA.action} rtc callback = onError err = $err 出现错误"
                )
                // only these error codes are reported as a failure to join the RTC channel
                if (err == 17 || err == 101 || err == 102 || err == 109 || err == 110) {
                    // The failure is recorded immediately on the callback's thread, before the
                    // listener is notified. Error codes outside the list above are logged and
                    // otherwise ignored.
                    LiveClassEventManager.record(ReporterManager.EventType.RTC_CONNECTION_FAILED)
                    mainThreadHandler?.post(Runnable {
                        mCallBackHandler?.onJoinRtcChannelFailure(err)
                    })
                }
            }

            // Success and the connection duration from LiveClassTimerRecord.connectedRtc() are
            // recorded synchronously. Logging and the listener call happen later, inside the
            // posted Runnable on the main thread.
            override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
                LiveClassEventManager.record(ReporterManager.EventType.RTC_CONNECTION_SUCCEEDED)
                LiveClassEventManager.recordRtcConnectionDuration(LiveClassTimerRecord.connectedRtc())
                mainThreadHandler?.post {
                    Logger.d("[Agora] $uid onJoinChannelSuccess channel:$channel")
                    mCallBackHandler?.onJoinRtcChannelSuccess(channel, uid, elapsed)
                }
            }

            // Only logged. The listener is not told about a rejoin, so onJoinRtcChannelSuccess
            // fires only for the initial join reported through onJoinChannelSuccess.
            override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
                Logger.d("[Agora] [$uid] RejoinChannel")
            }

            // The stats argument is ignored. LoginManager.uid is read when the Runnable runs, not
            // when the engine reports the leave.
            override fun onLeaveChannel(stats: RtcStats?) {
                mainThreadHandler?.post {
                    Logger.d("[Agora]  [${LoginManager.uid}] LeaveChannel Success")
                    mCallBackHandler?.onLeaveRtcChannel()
                }
            }

            // The speaker array may be null and is forwarded without filtering, along with the
            // total volume.
            override fun onAudioVolumeIndication(
                speakers: Array<AudioVolumeInfo>?,
                totalVolume: Int
            ) {
                super.onAudioVolumeIndication(speakers, totalVolume)
                mainThreadHandler?.post(Runnable {
                    mCallBackHandler?.onAudioVolumeIndication(
                        speakers,
                        totalVolume
                    )
                })
            }

            // Does nothing beyond super. Route changes never reach the listener.
            override fun onAudioRouteChanged(routing: Int) {
                super.onAudioRouteChanged(routing)
            }


            // Only value 2 is labelled audience; every other value is logged as broadcaster. For
            // example, oldRole 1 and newRole 2 log CLIENT_ROLE_BROADCASTER then
            // CLIENT_ROLE_AUDIENCE.
            override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
                super.onClientRoleChanged(oldRole, newRole)
                Logger.d(
                    "[Agora] onClientRoleChanged oldRole:" + (if (oldRole == 2) "CLIENT_ROLE_AUDIENCE" else "CLIENT_ROLE_BROADCASTER") +
                            ",newRole:" + (if (newRole == 2) "CLIENT_ROLE_AUDIENCE" else "CLIENT_ROLE_BROADCASTER")
                )
            }

            // Warnings are dropped entirely: nothing is logged, super is not called and the
            // listener is not notified.
            override fun onWarning(warn: Int) {}
        }
}
