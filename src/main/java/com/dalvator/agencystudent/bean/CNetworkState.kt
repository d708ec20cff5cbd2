/*
 * Defines integer codes for audio, video and network state types and the reasons behind them, plus
 * Chinese prompt texts, and maps codes to display strings through SparseArray lookups. Type codes
 * share the values 0 to 4 across audio, video and network. Reason codes run from 0 to 13, but the
 * tcmd and theart reasons (10 to 13) have no text in the lookup tables. The two remote-mute texts
 * carry a %s that callers fill with a subject such as MYSELF, CLASSMATE or TEACHER.
 */
package com.dalvator.agencystudent.bean

import android.util.SparseArray

/**
 * 对NetworkState进行反馈<br></br>
 */
object CNetworkState {
    /*
     * 对于音视频状态的几种反馈
     * */
    //normal
    const val AUDIO_REASON_RTC_NORMAL = 1
    //network quality is bad
    const val AUDIO_REASON_RTC_BAD_NETWORK = 2
    //stream is muted from remote side
    const val AUDIO_REASON_RTC_REMOTE_MUTE = 3
    //stream is offline(video+audio)
    const val AUDIO_REASON_RTC_REMOTE_OFFLINE = 4
    //remote user local mute
    const val AUDIO_REASON_RTC_REMOTE_LOCAL_MUTE = 5
    //首次初始状态
    const val AUDIO_REASON_RTC_INITIAL = 0
    //有一个本地mic设备有问题，所以造成音频码流没有publish
    const val AUDIO_REASON_RTC_LOCAL_DEVICE_ERROR = 6
    //麦克风权限被限制，所以造成音频流没有publish
    const val AUDIO_REASON_RTC_LOCAL_DEVICE_PERMISSION = 7
    //本地静音，所以造成音频流没有publish
    const val AUDIO_REASON_RTC_LOCAL_MUTE = 9

    // tcmd: turn off
    const val AUDIO_READON_TCMD_TURNOFF = 10
    // tcmd: turn on
    const val AUDIO_REASON_TCMD_TURNON = 11
    // theart_reason: turn off
    const val AUDIO_REASON_THEART_REASON_TURNOFF = 12
    // theart_reason: turn on
    const val AUDIO_REASON_THEART_REASON_TURNON = 13

    // 未初始状态
    const val AUDIO_TYPE_UNKNOWN = 0

    // 关闭
    const val AUDIO_TYPE_CLOSE = 1

    // 情况良好
    const val AUDIO_TYPE_OK = 2

    // 流不流畅
    const val AUDIO_TYPE_STUCK = 3

    // 流卡顿严重
    const val AUDIO_TYPE_POOR = 4
    //This is the class VideoState mark.
    //本地网络不好，只传输音频数据
    const val VIDEO_REASON_RTC_AUDIO_FALLBACK = 6

    // 可以正常play video,没有网络拥堵造成的卡顿
    const val VIDEO_REASON_RTC_NORMAL = 1
    // 网络阻塞，视频接收困难
    const val VIDEO_REASON_RTC_BAD_NETWORK = 2
    //远端关闭了视频
    const val VIDEO_REASON_RTC_REMOTE_MUTE = 3
    //远端离开了教室
    const val VIDEO_REASON_RTC_REMOTE_OFFLINE = 4
    //首次初始状态
    const val VIDEO_REASON_RTC_INITIAL = 0
    //本地关闭了该用户的视频
    const val VIDEO_REASON_RTC_REMOTE_LOCAL_MUTE = 5
    //有一个本地视频摄像头设备有问题，所以造成视频流没有publish
    const val VIDEO_REASON_RTC_LOCAL_DEVICE_ERROR = 7
    //摄像头权限被限制，所以造成视频流没有publish
    const val VIDEO_REASON_RTC_LOCAL_DEVICE_PERMISSION = 8
    //本地静音，所以造成视频流没有publish
    const val VIDEO_REASON_RTC_LOCAL_MUTE = 9
    // tcmd: turn off
    const val VIDEO_READON_TCMD_TURNOFF = 10
    // tcmd: turn on
    const val VIDEO_REASON_TCMD_TURNON = 11
    // theart_reason: turn off
    const val VIDEO_REASON_THEART_REASON_TURNOFF = 12
    // theart_reason: turn on
    const val VIDEO_REASON_THEART_REASON_TURNON = 13

    // 未初始状态
    const val VIDEO_TYPE_UNKNOWN = 0

    // 关闭
    const val VIDEO_TYPE_CLOSE = 1

    // 情况良好
    const val VIDEO_TYPE_OK = 2

    // 流不流畅
    const val VIDEO_TYPE_STUCK = 3

    // 流卡顿严重
    const val VIDEO_TYPE_POOR = 4

    //This is the networkState mark

    //unknown
    const val NETWORK_TYPE_UNKNOWN = 0

    //offline,
    const val NETWORK_TYPE_OFFLINE = 1

    //ok
    const val NETWORK_TYPE_OK = 2

    //stuck
    const val NETWORK_TYPE_STUCK = 3

    //poor
    const val NETWORK_TYPE_POOR = 4


    //提示文案

    //指代本地用户
    const val MYSELF = "你"

    //指代其他同学
    const val CLASSMATE = "此同学"

    //老师
    const val TEACHER = "老师"

    /**
     * Shown when a classmate is absent; it says their avatar can be tapped after they enter to see
     * live network, video and audio status. It ends with four line breaks.
     */
    const val StudentOfflineNotice = "这位同学不在教室。\n\n当她/他进入教室后，您可点击她/他的头像，获知网络，视频，音频的实时连通状况。\n\n\n\n"

    /**
     * Same message as StudentOfflineNotice, but worded for the teacher.
     */
    const val TeacherOfflineNotice = "老师目前不在教室。\n\n当老师进入教室后，您可点击她/他的头像，获知网络，视频，音频的实时连通状况。\n\n\n\n"

    /**
     * Tells the local user their audio and video connection dropped and that leaving and
     * re-entering restores it.
     */
    const val MyselfOfflineNotice = "你的视频，音频网络中断，请退出重进来恢复正常。\n\n\n\n"

    /**
     * SparseArray.append only takes its fast path when the key is larger than all existing keys;
     * otherwise it falls back to put. So the unsorted order here (2, then 1) still gives correct
     * lookups. There is no entry for AUDIO_TYPE_UNKNOWN, so get(0) returns null.
     */
    val mAudioStateString = SparseArray<String>().apply {
        append(AUDIO_TYPE_OK, "声音流畅正常")
        append(AUDIO_TYPE_CLOSE, "声音关闭")
        append(AUDIO_TYPE_STUCK, "声音不流畅")
        append(AUDIO_TYPE_POOR, "声音卡顿严重")
    }

    /**
     * INITIAL (0) and NORMAL (1) map to the same "normal" text, so a stream that has not reported
     * yet reads as normal. The tcmd and theart codes 10 to 13 have no entry and return null.
     */
    val mAudioReasonString = SparseArray<String>().apply {
        append(AUDIO_REASON_RTC_INITIAL, "声音状态正常")
        append(AUDIO_REASON_RTC_NORMAL, "声音状态正常")
        append(AUDIO_REASON_RTC_BAD_NETWORK, "网络阻塞，声音接收困难")
        append(AUDIO_REASON_RTC_REMOTE_OFFLINE, "已离开教室，声音终止")
        append(AUDIO_REASON_RTC_REMOTE_LOCAL_MUTE, "本地关闭了该用户的声音")
        // The %s is filled by the caller, e.g. String.format(mAudioReasonString[3], TEACHER) gives
        // "老师已关闭声音".
        append(AUDIO_REASON_RTC_REMOTE_MUTE, """%s已关闭声音""")
        append(AUDIO_REASON_RTC_LOCAL_DEVICE_PERMISSION, "缺少麦克风权限，无法获取本地声音")
        append(AUDIO_REASON_RTC_LOCAL_DEVICE_ERROR, "麦克风设备无法工作")
        append(AUDIO_REASON_RTC_LOCAL_MUTE, "本地声音已经关闭")
    }


    /**
     * Like the audio table, it has no VIDEO_TYPE_UNKNOWN entry, so an unknown video state looks up
     * as null.
     */
    val mVideoStateString = SparseArray<String>().apply {
        append(VIDEO_TYPE_OK, "视频流畅清晰")
        append(VIDEO_TYPE_CLOSE, "无视频数据")
        append(VIDEO_TYPE_STUCK, "视频不流畅")
        append(VIDEO_TYPE_POOR, "视频卡顿严重")
    }

    /**
     * Video reason codes differ from audio ones from 6 upward (6 is audio fallback here, 7 device
     * error, 8 permission), so the two reason tables cannot be swapped.
     */
    val mVideoReasonString = SparseArray<String>().apply {
        append(VIDEO_REASON_RTC_INITIAL, "视频状态正常")
        append(VIDEO_REASON_RTC_NORMAL, "视频状态正常")
        append(VIDEO_REASON_RTC_BAD_NETWORK, "网络阻塞，视频接收困难")
        append(VIDEO_REASON_RTC_REMOTE_OFFLINE, "已离开教室，视频终止")
        append(VIDEO_REASON_RTC_REMOTE_LOCAL_MUTE, "本地已关闭了该用户的视频")
        // Filled the same way as the audio remote-mute text, e.g. with CLASSMATE gives "此同学已关闭视频".
        append(VIDEO_REASON_RTC_REMOTE_MUTE, """%s已关闭视频""")
        append(VIDEO_REASON_RTC_AUDIO_FALLBACK, "网络状况不好，只传输声音信号")
        append(VIDEO_REASON_RTC_LOCAL_DEVICE_PERMISSION, "缺少摄像头权限，无法获取本地视频信号")
        append(VIDEO_REASON_RTC_LOCAL_DEVICE_ERROR, "摄像头设备无法工作")
        append(VIDEO_REASON_RTC_LOCAL_MUTE, "本地视频已关闭")
    }
}
