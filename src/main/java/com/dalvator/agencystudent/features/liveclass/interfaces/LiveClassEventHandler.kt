/*
 * Declares the callbacks a live-class screen can receive. Some carry class actions such as user
 * and self state, course status, control, chat messages and the blacklist; others carry Agora RTC
 * channel, media and statistics events. Every method has an empty default body, so an implementer
 * overrides only the events it handles.
 */
package com.dalvator.agencystudent.features.liveclass.interfaces

import com.dalvator.agencystudent.bean.liveclass.ActionsFlow
import com.dalvator.agencystudent.bean.liveclass.SuperActionBehavior
import com.dalvator.agencystudent.bean.liveclass.SuperActionControl
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserSimpleInfo
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.SessionStatus
import io.agora.rtc.IRtcEngineEventHandler

interface LiveClassEventHandler {

    fun onReceiveActionOfUserState(superActionUserState: SuperActionUserState) {}
    fun onReceiveActionOfSelfState(superActionUserState: SuperActionUserState) {}
    /**
     * Delivers the upcoming front-seat users together with an integer reason, which this interface
     * leaves uninterpreted.
     */
    fun onReceiveActionOfFrontSeatUserList(upcomingUserList: ArrayList<SuperActionUserState>, reason:Int) {}
    fun onReceiveActionOfCourseStatus(sessionStatus: SessionStatus) {}
    fun onReceiveActionOfControl(superActionControl: SuperActionControl) {}
    fun onReceiveActionOfVideoCardStatus(action: ActionVideoCardPlayStatus) {}

    /**
     * channel is nullable, so implementers must handle a missing name.
     */
    fun onJoinRtcChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}
    fun onJoinRtcChannelFailure(elapsed: Int) {}
    fun onLeaveRtcChannel() {}
    /**
     * A single flag covers both directions, falling back and recovering.
     */
    fun onLocalPublishFallback(fallbackOrRecover:Boolean) {}
    // 声音大小回调，in thread
    fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {}

    /**
     * state and reason arrive as bare integers, and nothing here maps them to meanings.
     */
    fun onConnectionStateChanged(state: Int, reason: Int) {}

    //本地网络质量, in thread
    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {}

    //本地采集视频信息统计
    fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats) {}

    //本地发布视频或音频流返回的状态
    fun onLocalVideoStateChanged(state: Int, error: Int) {}
    fun onLocalAudioStateChanged(state: Int, error: Int) {}

    //本地音频数据流质量, in thread
    fun onLocalAudioStats(stats: IRtcEngineEventHandler.LocalAudioStats) {}

    //本地 SDK 与服务器连接上 60s 丢包率 和 延时. in thread
    fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {}


    /**
     * Unlike the other user callbacks, uid here is a String and comes with a src string.
     */
    fun onUserJoinedRtc(uid: String, src: String) {}

    //用户退出频道，in thread
    fun onUserOfflineRtc(uid: Int) {}

    //收到远端视频流的视频状态发生改变回调, in thread
    fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int,elapsed:Int) {}
    /**
     * This parameter is non-null, unlike the one in onRtcStats, so implementers need no null
     * check.
     */
    fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats) {}

    //接收到远端用户停止/重新发送音频的回调返回此回调
    fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {}
    fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats) {}

    //收到远端用户通过 createDataStream 发来的消息
    fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {}

    //用户列表更新
    fun onReceiveActionOfUpdateUser(userList: List<UserSimpleInfo>) {}

    /**
     * 前台超控事件
     * @param superActionBehavior
     */
    fun onReceiveActionOfMyBehavior(superActionBehavior: SuperActionBehavior) {}

    /***
     * IM 文本消息
     */
    fun onReceivePublicChatMsg(actionFlow: ActionsFlow) {}

    /***
     * IM 私聊消息
     */
    fun onReceivePrivateChatMsg(actionFlow: ActionsFlow) {}

    /***
     * 麦克风被占用
     */
    fun onMicrophoneIsOccupied() {}

    //黑名单用户列表
     fun onReceiveActionOfBlackList(blackUserList: ArrayList<String>){}

}
