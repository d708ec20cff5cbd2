/*
 * Maps numeric state and reason codes for local audio, local video, remote audio and remote video
 * to Chinese description strings. Each state map pairs with a reason map of the same kind, so one
 * code pair can be read as a state and its cause. Lookups go by integer key, and Map.get returns
 * null for any code not listed: remoteAudioErrorReason[8] is null, while remoteVideoErrorReason[8]
 * is not.
 */
package com.dalvator.agencystudent.features.liveclass.config

object AgoraErrorConstant {
    /**
     * Keys 0 to 3, where 3 is the failure state whose cause is read from localAudioErrorReason.
     */
    val localAudioState: Map<Int, String> = mapOf(
        0 to "本地音频默认初始状态",
        1 to "本地音频录制设备启动成功",
        2 to "本地音频首帧编码成功",
        3 to "本地音频启动失败"
    )

    /**
     * Key 0 means no error, so only keys 1 to 5 describe a failure cause.
     */
    val localAudioErrorReason: Map<Int, String> = mapOf(
        0 to "本地音频状态正常",
        1 to "本地音频出错原因不明确",
        2 to "没有权限启动本地音频录制设备",
        3 to "本地音频录制设备已经在使用中",
        4 to "本地音频录制失败，建议你检查录制设备是否正常工作",
        5 to "本地音频编码失败"
    )


    val localVideoState: Map<Int, String> = mapOf(
        0 to "本地视频默认初始状态",
        1 to "本地视频采集设备启动成功",
        2 to "本地视频首帧编码成功",
        3 to "本地视频启动失败"
    )

    val localVideoErrorReason: Map<Int, String> = mapOf(
        0 to "本地视频状态正常",
        1 to "出错原因不明确",
        2 to "没有权限启动本地视频采集设备",
        3 to "本地视频采集设备正在使用中",
        4 to "本地视频采集失败，建议检查采集设备是否正常工作",
        5 to "本地视频编码失败"
    )


    /**
     * Keys 0 to 4, running from the initial state through first packet, normal decoding and
     * stalling to playback failure.
     */
    val remoteAudioState: Map<Int, String> = mapOf(
        0 to "远端音频流默认初始状态",
        1 to "本地用户已接收远端音频首包",
        2 to "远端音频流正在解码，正常播放",
        3 to "远端音频流卡顿",
        4 to "远端音频流播放失败"
    )

    val remoteAudioErrorReason: Map<Int, String> = mapOf(
        0 to "内部原因",
        1 to "网络阻塞",
        2 to "网络恢复正常",
        3 to "本地用户停止接收远端音频流或本地用户禁用音频模块",
        4 to "本地用户恢复接收远端音频流或本地用户启用音频模块",
        5 to "远端用户停止发送音频流或远端用户禁用音频模块",
        6 to "远端用户恢复发送音频流或远端用户启用音频模块",
        7 to "远端用户离开频道",
    )


    val remoteVideoState: Map<Int, String> = mapOf(
        0 to "远端视频默认初始状态",
        1 to "本地用户已接收远端视频首包",
        2 to "远端视频流正在解码，正常播放。",
        3 to "远端视频流卡顿",
        4 to "远端视频流播放失败",
    )

    /**
     * Has the same keys 0 to 7 as remoteAudioErrorReason, plus 8 and 9 for falling back from video
     * to an audio stream and recovering from it.
     */
    val remoteVideoErrorReason: Map<Int, String> = mapOf(
        0 to "内部原因",
        1 to "网络阻塞",
        2 to "网络恢复正常",
        3 to "本地用户停止接收远端视频流或本地用户禁用视频模块",
        4 to "本地用户恢复接收远端视频流或本地用户启动视频模块",
        5 to "远端用户停止发送视频流或远端用户禁用视频模块",
        6 to "远端用户恢复发送视频流或远端用户启用视频模块",
        7 to "远端用户离开频道",
        8 to "远端视频流已回退为音频流",
        9 to "回退的远端音频流恢复为视频流",
    )
}
