/*
 * Wraps one Agora RtcEngine for a live class: it creates and configures the engine, forwards media
 * calls to it, and tears it down. initRtc must run before any other engine call, because it
 * creates the engine and it also sets the low-price-class flag and the data stream id that later
 * calls read. The low-price flag makes the video methods force "off" values. Audience joins get no
 * data stream. onDestroy and disConnected both stop preview and leave the channel, but only
 * onDestroy detaches callbacks and destroys the engine.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import android.content.Context

import com.dalvator.agencystudent.analyze.ReporterManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassEventManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassTimerRecord
import com.dalvator.agencystudent.features.liveclass.interfaces.LiveClassEventHandler
import com.dalvator.agencystudent.features.liveclass.interfaces.RtcEngineEventHandlerDelegate
import com.dalvator.agencystudent.features.liveclass.views.AgoraBufferedCamera2
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.KV
import com.dalvator.common.utils.Logger

import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.mediaio.IVideoSink
import io.agora.rtc.mediaio.IVideoSource
import io.agora.rtc.video.VideoEncoderConfiguration

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Every method except teacherInRoomByRtc and setTeacherOnline dereferences the lateinit engine, so
 * calling them before initRtc throws UninitializedPropertyAccessException.
 */
class CRtcEngineCommUnit {
    //声明一个RtcEngine对象，该对象用来调用SDK提供的方法
    private lateinit var mRtcEngine: RtcEngine
    /**
     * Built in initRtc, and its event handler is the one passed to RtcEngine.create; onDestroy
     * clears both of its handler fields so later SDK events reach no callback.
     */
    private var mRtcEngineEventHandlerDelegate: RtcEngineEventHandlerDelegate? = null

    /**
     * Changed only through setTeacherOnline, so it reflects what callers report rather than
     * anything this class observes.
     */
    private var mTeacherInChannel = false
    /**
     * Starts true, then initRtc overwrites it with the inverse of the audience flag.
     */
    var mLocalVideoEnabled: Boolean
    private var m_fUDPSendMsg = true
    /**
     * When true, enableLocalVideo, muteLocalVideoStream and muteRemoteVideoStream ignore their
     * argument and force video off or muted.
     */
    private var mIsLowPriceClass = false // 是否是低价课
    /**
     * Stays -1 unless initRtc runs with fJoinAsAudient false, so sendStreamMessage for an audience
     * join passes -1 to the SDK.
     */
    private var mStreamID = -1
    /**
     * Created in initRtc and read only by switchCamera when the camera_level flag is set.
     */
    private lateinit var mCamera: AgoraBufferedCamera2

    fun teacherInRoomByRtc():Boolean{
        return mTeacherInChannel
    }

    fun setTeacherOnline(status: Boolean){
        mTeacherInChannel = status
    }

    init {
        mLocalVideoEnabled = true
    }

    /**
     * 该方法用于打开/关闭本地音频采集和编码
     */
    fun enableLocalAudio(enabled: Boolean): Int {
        Logger.d("[Agora] jianzheng enableLocalAudio enabled:$enabled")
        return mRtcEngine.enableLocalAudio(enabled)
    }

    /**
     * 该方法用于打开/关闭本地视频采集和编码功能。用于决定是否发布视频流
     */
    fun enableLocalVideo(enabled: Boolean): Int {
        // For a low-price class, enableLocalVideo(true) still sends false, so capture stays off
        // whatever the caller asks.
        Logger.d("[Agora] jianzheng enableLocalVideo enabled:$enabled")
        // 当前传递 false 则不进行推流
        return mRtcEngine.enableLocalVideo(if (mIsLowPriceClass) false else enabled)
    }

    /**
     * This method allows the app to prioritize the remote stream transmission.
     */
    fun setRemoteUserPriority(uid: Int, userPriority: Int): Int {
        return mRtcEngine.setRemoteUserPriority(uid, userPriority)
    }

    /**
     * 指定订阅视频流 Large Or small
     */
    fun setRemoteVideoStreamType(uid: Int, streamType: Int): Int {
        return mRtcEngine.setRemoteVideoStreamType(uid, streamType)
    }


    /**
     * 调整录音信号的音量（文档在操作音频篇章）。
     */
    fun adjustRecordingSignalVolume(volume: Int): Int {
        return mRtcEngine.adjustRecordingSignalVolume(volume)
    }

    /**
     * 调整本地播放所有远端用户的音频音量（文档在操作音频篇章）
     */
    fun adjustPlaybackSignalVolume(volume: Int): Int {
        return mRtcEngine.adjustPlaybackSignalVolume(volume)
    }

    /**
     * 该方法停止/恢复发布本地视频流。此方法不影响本地视频流获取，没有禁用摄像头。
     * muted ：是否停止发送本地视频流。true：停止发送本地视频流。false：（默认）发送本地视频流。
     */
    fun muteLocalVideoStream(muted: Boolean): Int {
        // For a low-price class, muteLocalVideoStream(false) still sends true, so local video is
        // never published.
        Logger.d("[Agora] jianzheng muteLocalVideoStream isMuted:$muted")
        // 低价课始终不发送本地视频流
        return mRtcEngine.muteLocalVideoStream(if (mIsLowPriceClass) true else muted)
    }

    /**
     * 该方法接收/停止接收指定视频流。
     * uid ：用户ID
     * muted ： true：停止接收指定的视频流。false：（默认）接收指定的视频流
     */
    fun muteRemoteVideoStream(uid: Int, muted: Boolean): Int {
        Logger.v("[Agora] jianzheng remoteVideo uid:$uid  isMuted:$muted")
        // The low-price override also applies to remote video, so in that mode no remote video
        // stream is received for any uid.
        return mRtcEngine.muteRemoteVideoStream(uid, if (mIsLowPriceClass) true else muted)
    }

    /**
     * 该方法暂停/继续发送本地音频流。
     */
    fun muteLocalAudioStream(muted: Boolean): Int {
        Logger.d("[Agora] jianzheng muteLocalAudioStream isMuted:$muted")
        return mRtcEngine.muteLocalAudioStream(muted)
    }

    /**
     * 开启外部视频源。如果你想使用外部（自定义）视频源，需要在加入房间之前调用该方法。
     */
    fun setVideoSource(source: IVideoSource): Int {
        return mRtcEngine.setVideoSource(source)
    }

    /**
     * 设置远端视图
     * @param uid ：远端用户（通信）ID。
     * @param render ：渲染远端视频画面的对象。
     */
    fun setRemoteVideoRenderer(uid: Int, render: IVideoSink?): Int {
        return mRtcEngine.setRemoteVideoRenderer(uid, render)
    }

    /**
     * 设置远端视频画面的显示模式
     */
    fun setRemoteRenderMode(uid: Int, mode: Int): Int {
        return mRtcEngine.setRemoteRenderMode(uid, mode)
    }

    /**
     * 设置本地视图
     * @param render ：渲染本地视频画面的对象。
     */
    fun setLocalVideoRenderer(render: IVideoSink?): Int {
        return mRtcEngine.setLocalVideoRenderer(render)
    }

    fun setLocalVideoMirrorMode(mode: Int): Int {
        return mRtcEngine.setLocalVideoMirrorMode(mode)
    }

    /**
     * 加入房间，调用它必须指定确定的token。
     * optionalInfo ：（非必填）开发者需加入的任何附加信息。一般可设置为空字符串，或频道相关信息。
     * optionalUid ：（必填） 用户ID。
     */
    fun joinChannel(token: String, channelName: String, optionalInfo: String, optionalUid: Int): Int {
        Logger.d("[Agora] joinChannel $channelName")
        // Returns the SDK result code unchanged. initRtc has already set the audience role, and
        // the role changes only through setClientRole.
        return mRtcEngine.joinChannel(token, channelName, optionalInfo, optionalUid)
    }

    /**
     * 离开频道
     */
    fun leaveChannel() {
        Logger.d("[Agora] leaveChannel")
        // The RTC_LEAVE event is recorded before the SDK call, so it is logged even when leaving
        // happens through onDestroy or disConnected.
        LiveClassEventManager.record(ReporterManager.EventType.RTC_LEAVE)
        mRtcEngine.leaveChannel()
    }
    fun sendStreamMessage(message: String): Int {
        // The string is encoded with Kotlin's default UTF-8 and sent on the stream created in
        // initRtc.
        return mRtcEngine.sendStreamMessage(mStreamID, message.toByteArray())
    }

    fun setClientRole(profile: Int): Int {
        Logger.d("[Agora] jianzheng setClientRole: new profile $profile")
        return mRtcEngine.setClientRole(profile)
    }

    /**
     * Nothing in initRtc catches exceptions, so any exception from engine creation or setup
     * reaches the caller.
     */
    @Throws(Exception::class)
    fun initRtc(context: Context, agoraAppId: String, fJoinAsAudient: Boolean, remoteTeacherId: Int, courseId: String, isLowPriceClass: Boolean, txnCallbackHandler: LiveClassEventHandler) {
        // The connecting event and timer start before the engine exists, so the measured time
        // includes engine creation.
        LiveClassEventManager.record(ReporterManager.EventType.RTC_CONNECTING)
        LiveClassTimerRecord.startConnectingRtc()
        mRtcEngineEventHandlerDelegate = RtcEngineEventHandlerDelegate(txnCallbackHandler, remoteTeacherId)
        mRtcEngine = RtcEngine.create(context, agoraAppId, mRtcEngineEventHandlerDelegate?.mRtcEventHandler)
        // 设置SDK相关日志输出信息
        mRtcEngine.setLogFilter(Constants.LOG_FILTER_DEBUG)
        mRtcEngine.setLogFile(FileUtils.getAgoraFilePath())
        m_fUDPSendMsg = false
        //是否使用低价课
        mIsLowPriceClass = isLowPriceClass
        //角色设置 观众
        setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        //设置为直播模式
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        //创建data stream
        if (!fJoinAsAudient) {
            // Only a non-audience join creates the data stream; an audience join keeps the -1 id.
            mStreamID = mRtcEngine.createDataStream(false, false) // 创建一个数据流ID可多次使用
        }
        //设置音频属性和场景
        mRtcEngine.setAudioProfile(1, 2)
        //打开人脸对焦
        if (mRtcEngine.isCameraAutoFocusFaceModeSupported) {
            mRtcEngine.setCameraAutoFocusFaceModeEnabled(true)
        }
        //设置小流参数 width height frameRate bitRate
        mRtcEngine.setParameters("{\"che.video.lowBitRateStreamParameter\":{\"width\":180,\"height\":180,\"frameRate\":15,\"bitRate\":100}}")
        //启用镜像模式
        mRtcEngine.setLocalVideoMirrorMode(Constants.VIDEO_MIRROR_MODE_ENABLED)
        //启用视频模块。低价课下不开启，因为开启视频模块也会发布视频画面
        if (!mIsLowPriceClass)
            // Without this braces-free if, a low-price class never enables the video module. Only
            // this single line is conditional.
            mRtcEngine.enableVideo()
        //启用音频模块。
        mRtcEngine.enableAudio()
        //启用双流模式
        mRtcEngine.enableDualStreamMode(true)
        //上行网络较差时回退为仅发送音频
        mRtcEngine.setLocalPublishFallbackOption(Constants.STREAM_FALLBACK_OPTION_AUDIO_ONLY)
        //下行网络较差时回退为仅接收音频
        mRtcEngine.setRemoteSubscribeFallbackOption(Constants.STREAM_FALLBACK_OPTION_AUDIO_ONLY)
        //设置多用户场景下订阅的视频流的默认类型
        mRtcEngine.setRemoteDefaultVideoStreamType(Constants.VIDEO_STREAM_LOW)
        //指定订阅老师Large
        mRtcEngine.setRemoteVideoStreamType(remoteTeacherId, Constants.VIDEO_STREAM_HIGH)
        //使用它设置远端视频画面的显示模式
        mRtcEngine.setRemoteRenderMode(remoteTeacherId, Constants.RENDER_MODE_HIDDEN)
        // 调整播放信号音量。作为最后一道关卡
        mRtcEngine.adjustPlaybackSignalVolume(100)
        mRtcEngine.setParameters("{\"che.audio.live_for_comm\":true}")
        //---------------------------加密选项-----------------------------
        //开启私密传输
        mRtcEngine.setEncryptionSecret(courseId)
        mRtcEngine.setEncryptionMode("aes-128-xts")

        //不使用外部音频源
        mRtcEngine.setExternalAudioSource(false, 8000, 2)

        mRtcEngine.enableAudioVolumeIndication(200, 3) // 200 ms

        // The default argument 0 gives 240x240 at 15 fps before the camera object is created.
        switchVideoDimensions()
        mCamera = AgoraBufferedCamera2(context)
        /**
         * 观察者模式下关闭本地推流
         */
        if (fJoinAsAudient) {//观察者
            // An audience join turns off capture and mutes both local streams, so nothing is sent.
            mRtcEngine.enableLocalAudio(false)
            mRtcEngine.enableLocalVideo(false)
            mRtcEngine.stopPreview()
            mRtcEngine.muteLocalVideoStream(true)
            mRtcEngine.muteLocalAudioStream(true)
        } else {
            // A non-audience join enables capture but still mutes both streams. Nothing is
            // published until a caller unmutes them through muteLocalVideoStream or
            // muteLocalAudioStream.
            mRtcEngine.enableLocalAudio(true)
            mRtcEngine.enableLocalVideo(true)
            mRtcEngine.stopPreview()
            mRtcEngine.muteLocalVideoStream(true) //初始状态, 第一次开始发布视频后会恢复状态
            mRtcEngine.muteLocalAudioStream(true)
        }

        // Example: fJoinAsAudient true gives false, and false gives true, regardless of the
        // low-price flag.
        mLocalVideoEnabled = !fJoinAsAudient

        Logger.i("[Agora] 初始化声网 SDK Version:${RtcEngine.getSdkVersion()} mLocalVideoEnabled:$mLocalVideoEnabled")
    }
    fun setEnableSpeakerphone(enabled: Boolean) {
        Logger.i("[Agora] setEnableSpeakerphone enabled:$enabled")
        mRtcEngine.setEnableSpeakerphone(enabled)
    }

    /**
     * The order is: disable video, detach callbacks, stop preview, leave the channel, then destroy
     * the engine. The instance must not be used afterwards.
     */
    fun onDestroy() {
        //重置视图资源
        mRtcEngine.enableLocalVideo(false)

        mRtcEngineEventHandlerDelegate?.mCallBackHandler = null
        mRtcEngineEventHandlerDelegate?.mRtcEventHandler = null

        mRtcEngine.stopPreview()
        leaveChannel()
        // Destruction runs on a GlobalScope coroutine, so onDestroy returns before
        // RtcEngine.destroy has finished.
        GlobalScope.launch {
            RtcEngine.destroy()
        }
    }

    /**
     * rtc断开连接
     */
    fun disConnected() {
        //重置视图资源
        mRtcEngine.enableLocalVideo(false)

        // Unlike onDestroy, this keeps the engine and its callbacks, so joinChannel can be called
        // again later.
        mRtcEngine.stopPreview()
        leaveChannel()
    }

    fun switchCamera(useFrontCamera: Boolean) {
        // With camera_level true, the buffered camera is set to the requested facing and installed
        // as the video source. Otherwise the SDK toggles its own camera, and useFrontCamera is
        // ignored.
        if (KV.get("camera_level", false)) { // 优秀相机
            mCamera.useFrontCamera(useFrontCamera)
            mRtcEngine.setVideoSource(mCamera)
        } else {
            mRtcEngine.switchCamera()
        }
    }

    fun switchVideoDimensions(dimensions: Int = 0) {
        // With 0 the encoder gets 240x240, 15 fps and bitrate -1. Any other value, for example 1,
        // gives 640x480, 10 fps and bitrate 1000. Both use fixed landscape orientation.
        val dimension = if (dimensions == 0) VideoEncoderConfiguration.VD_240x240 else VideoEncoderConfiguration.VD_640x480
        mRtcEngine.setVideoEncoderConfiguration(
                VideoEncoderConfiguration(dimension,
                        if (dimensions == 0) VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15 else VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10,
                        if (dimensions == 0) -1 else 1000,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE))
    }
}
