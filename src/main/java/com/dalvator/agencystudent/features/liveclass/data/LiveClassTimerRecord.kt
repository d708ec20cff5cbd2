/*
 * Keeps one process-wide set of live-class timing points, all taken from
 * SystemClock.elapsedRealtime() in milliseconds, where -1 marks a timestamp that is unset or an
 * interval that is not open. Start-style calls stamp a moment, and the matching query returns the
 * time elapsed since that stamp. Paired calls (switchBackCamera/switchFrontCamera, the bad/good
 * video calls, teacherJoinRtc/teacherLeaveRtc) open an interval and later close it, adding its
 * length to a running total. The duration getters also close any open interval at the current
 * time, so each getter both reads and changes the state. Callers must issue the pairs in order,
 * because a repeated opening call replaces the open start.
 */
package com.dalvator.agencystudent.features.liveclass.data

import android.os.SystemClock

/**
 * 记录直播时的各种打点数据
 */
object LiveClassTimerRecord {
    /**
     * 发起RTC连接时间戳
     */
    private var timeOfConnectingRtc: Long = -1

    /**
     * 发起RTM连接时间戳
     */
    private var timeOfConnectingRtm: Long = -1

    /**
     * 开启RTM信令频道时间戳
     */
    private var timeOfJoinRtmMsgChannel: Long = -1

    /**
     * 开启RTM数据频道时间戳
     */
    private var timeOfJoinRtmDataChannel: Long = -1

    /**
     * 上台时间戳
     */
    private var timeOfOnStage: Long = -1

    /**
     * 使用后置摄像头时长
     */
    private var durationOfUserBackCameraTime: Long = 0

    /**
     * 切换后置摄像头时间戳
     */
    private var timeOfSwitchBackCamera: Long = -1

    /**
     * 切换前置摄像头时间戳
     */
    private var timeOfSwitchFrontCamera: Long = -1

    /**
     * 本地视频卡顿时间
     */
    private var durationOfLocalVideoBadTime: Long = 0

    /**
     * 本地视频卡顿开始时间
     */
    private var timeOfLocalVideoChangedBad: Long = -1

    /**
     * 本地视频卡顿结束时间
     */
    private var timeOfLocalVideoChangedGood = -1L

    /**
     * 老师视频卡顿时间
     */
    private var durationOfTeacherVideoBadTime: Long = 0

    /**
     * 老师视频卡顿开始时间
     */
    private var timeOfTeacherVideoChangedBad: Long = -1

    /**
     * 老师视频卡顿结束时间
     */
    private var timeOfTeacherVideoChangedGood: Long = -1

    /**
     * 老师进教室时间
     */
    private var timeOfTeacherJoinRtc: Long = -1

    /**
     * 讲师离开教室时间
     */
    private var timeOfTeacherLeaveRtc: Long = -1

    /**
     * 老师在教室时长
     */
    private var durationOfTeacherInRtcRoom: Long = 0

    /**
     * 开始rtc连接
     */
    fun startConnectingRtc() {
        // elapsedRealtime is monotonic and keeps counting through deep sleep, so the differences
        // taken later are not affected by wall-clock changes.
        timeOfConnectingRtc = SystemClock.elapsedRealtime()
    }

    /**
     * 开始rtm连接
     */
    fun startConnectingRtm() {
        timeOfConnectingRtm = SystemClock.elapsedRealtime()
    }

    /**
     * 发起加入RTM信令频道时间
     */
    fun startJoinRtmMsgChannel() {
        timeOfJoinRtmMsgChannel = SystemClock.elapsedRealtime()
    }

    /**
     * 发起加入RTM数据频道时间
     */
    fun startJoinRtmDataChannel() {
        timeOfJoinRtmDataChannel = SystemClock.elapsedRealtime()
    }

    /**
     * 用户上台时间打点
     */
    fun startOnStage() {
        // Starting a stage session also clears the back-camera total and both camera stamps, so
        // back-camera time is counted per stage session.
        timeOfOnStage = SystemClock.elapsedRealtime()
        durationOfUserBackCameraTime = 0
        timeOfSwitchBackCamera = -1
        timeOfSwitchFrontCamera = -1
    }


    /**
     * 连接rtc耗时
     */
    fun connectedRtc() = SystemClock.elapsedRealtime() - timeOfConnectingRtc


    /**
     * 连接rtm耗时
     */
    fun connectedRtm() = SystemClock.elapsedRealtime() - timeOfConnectingRtm

    /**
     * 加入RTM消息频道时长
     */
    fun durationOfJoinRtmMsgChannel(): Long {
        // The result is only meaningful after startJoinRtmMsgChannel has been called. The stamp is
        // never reset here, so every call measures from the same start.
        return SystemClock.elapsedRealtime() - timeOfJoinRtmMsgChannel
    }

    fun durationOfJoinRtmDataChannel(): Long {
        // The same rule applies here: the result is measured from the last startJoinRtmDataChannel
        // call and is only meaningful after it.
        return SystemClock.elapsedRealtime() - timeOfJoinRtmDataChannel
    }

    /**
     * 上台时长
     */
    fun underStage(): Long {
        // Reading the stage duration also clears the back-camera total, so durationOfBackCamera
        // must be read before this call to get the session's value.
        durationOfUserBackCameraTime = 0
        return SystemClock.elapsedRealtime() - timeOfOnStage
    }

    /**
     * 后置摄像头使用时长，仍在使用后置摄像头时计至当前时间
     */
    fun durationOfBackCamera(): Long {
        // This closes an open back-camera interval at the current time. With switchBackCamera at
        // 1000 and this call at 4000, the total gains 3000 and the interval ends, so further
        // rear-camera use is not counted until switchBackCamera is called again.
        if (timeOfSwitchBackCamera != -1L) {
            durationOfUserBackCameraTime += SystemClock.elapsedRealtime() - timeOfSwitchBackCamera
            timeOfSwitchBackCamera = -1
        }
        return durationOfUserBackCameraTime
    }

    /**
     * 切换前置摄像头
     */
    fun switchFrontCamera() {
        timeOfSwitchFrontCamera = SystemClock.elapsedRealtime()
        // Time is only added when a back-camera interval is open, so switching to front twice, or
        // without an earlier back switch, adds nothing.
        if (timeOfSwitchBackCamera != -1L) {
            durationOfUserBackCameraTime += timeOfSwitchFrontCamera - timeOfSwitchBackCamera
            timeOfSwitchBackCamera = -1
        }
    }

    /**
     * 切换后置摄像头
     */
    fun switchBackCamera() {
        // A second call without a front switch in between restarts the interval and drops the time
        // since the first call.
        timeOfSwitchBackCamera = SystemClock.elapsedRealtime()
    }

    /**
     * 处理本地视频出现卡顿
     */
    fun localVideoChangedBad() {
        timeOfLocalVideoChangedBad = SystemClock.elapsedRealtime()
    }

    /**
     * 处理本地视频卡顿恢复
     */
    fun localVideoChangedGood() {
        timeOfLocalVideoChangedGood = SystemClock.elapsedRealtime()
        // Closing a stall adds good minus bad: a bad event at 2000 and a good event at 2500 add
        // 500. A good event with no open stall adds nothing.
        if (timeOfLocalVideoChangedBad != -1L) {
            durationOfLocalVideoBadTime += (timeOfLocalVideoChangedGood - timeOfLocalVideoChangedBad)
            timeOfLocalVideoChangedBad = -1
        }
    }

    fun durationOfLocalVideoBadTime(): Long {
        // A still-open stall is counted up to now and then closed, so a stall that continues after
        // this read is not added again unless localVideoChangedBad fires again.
        if (timeOfLocalVideoChangedBad != -1L) {
            durationOfLocalVideoBadTime += (SystemClock.elapsedRealtime() - timeOfLocalVideoChangedBad)
            timeOfLocalVideoChangedBad = -1
        }
        return durationOfLocalVideoBadTime
    }

    /**
     * 清理
     */
    fun cleanLocalVideoTimer() {
        durationOfLocalVideoBadTime = -1
        timeOfLocalVideoChangedBad = -1
        timeOfLocalVideoChangedGood = -1
    }

    /**
     * 处理老师视频出现卡顿
     */
    fun teacherVideoChangedBad() {
        timeOfTeacherVideoChangedBad = SystemClock.elapsedRealtime()
    }

    /**
     * 处理老师视频卡顿恢复
     */
    fun teacherVideoChangedGood() {
        timeOfTeacherVideoChangedGood = SystemClock.elapsedRealtime()
        if (timeOfTeacherVideoChangedBad != -1L) {
            durationOfTeacherVideoBadTime += (timeOfTeacherVideoChangedGood - timeOfTeacherVideoChangedBad)
            timeOfTeacherVideoChangedBad = -1
        }
    }

    /**
     * 老师视频卡顿时长
     */
    fun durationOfTeacherVideoBadTime(): Long {
        // The same close-at-now rule as the local stall total applies here to the teacher's
        // stream.
        if (timeOfTeacherVideoChangedBad != -1L) {
            durationOfTeacherVideoBadTime += SystemClock.elapsedRealtime() - timeOfTeacherVideoChangedBad
            timeOfTeacherVideoChangedBad = -1
        }
        return durationOfTeacherVideoBadTime
    }

    /**
     * 老师加入rtc房间打点
     */
    fun teacherJoinRtc() {
        timeOfTeacherJoinRtc = SystemClock.elapsedRealtime()
    }

    /**
     * 老师离开rtc打点
     */
    fun teacherLeaveRtc() {
        timeOfTeacherLeaveRtc = SystemClock.elapsedRealtime()
        // Teacher presence adds up over repeated join/leave pairs: join at 0, leave at 600, join
        // at 1000 and leave at 1300 give 900.
        if (timeOfTeacherJoinRtc != -1L) {
            durationOfTeacherInRtcRoom += (timeOfTeacherLeaveRtc - timeOfTeacherJoinRtc)
            timeOfTeacherJoinRtc = -1L
        }
    }

    /**
     * 老师在rtc房间耗时
     */
    fun durationOfTeacherInRtc(): Long {
        // If the teacher is still in the room, the time so far is added and the join stamp is
        // cleared, so a later call adds nothing until teacherJoinRtc runs again.
        if (timeOfTeacherJoinRtc != -1L) {
            durationOfTeacherInRtcRoom += (SystemClock.elapsedRealtime() - timeOfTeacherJoinRtc)
            timeOfTeacherJoinRtc = -1L
        }
        return durationOfTeacherInRtcRoom
    }

    /**
     * 离开教室，清理
     */
    fun leaveRtc() {
        // Resets the local-video state through cleanLocalVideoTimer, then sets both teacher totals
        // to -1.
        cleanLocalVideoTimer()
        durationOfTeacherVideoBadTime = -1
        durationOfTeacherInRtcRoom = -1
    }
}
