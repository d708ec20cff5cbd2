/*
 * Sends live-class analytics events through ReporterManager. Each method builds a record with
 * eventRecordGenerator for an event type, fills string fields and hands it to pushEvent. Every
 * record carries the course schedule id held in scheduleId, so setupScheduleId has to run before
 * events should name a schedule; until then they carry the initial value. Durations arrive in
 * milliseconds and are sent as decimal strings, while several methods also log them converted to
 * seconds.
 */
package com.dalvator.agencystudent.features.liveclass.data

import com.dalvator.agencystudent.analyze.ReporterManager
import com.dalvator.common.extensions.toJson
import com.dalvator.common.utils.Logger
import io.agora.rtc.IRtcEngineEventHandler
import org.joda.time.Duration

object LiveClassEventManager {
    /**
     * Shared by all record methods; because this is a single object, the last setupScheduleId call
     * applies to every later event.
     */
    private var scheduleId: String = ""

    fun setupScheduleId(courseScheduleID: String) {
        this.scheduleId = courseScheduleID
    }

    fun recordSwitchFrontCamera() {
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.CLASS_USER_ACTION_OF_ONSTAGE_SWITCH_FOREGROUND_CAMERA)
        eventRecord["scheduleID"] = scheduleId
        ReporterManager.pushEvent(eventRecord)
    }

    fun recordSwitchBackCamera() {
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.CLASS_USER_ACTION_OF_ONSTAGE_SWITCH_BACKGROUND_CAMERA)
        eventRecord["scheduleID"] = scheduleId
        ReporterManager.pushEvent(eventRecord)
    }

    /** 通用的事件记录方法 */
    fun record(type: ReporterManager.EventType, duration: Long = -1L) {
        Logger.d("[Event] [LiveClass] $type")
        val eventRecord = ReporterManager.eventRecordGenerator(type)
        eventRecord["scheduleID"] = scheduleId
        // -1 is the default meaning no duration; any other value, including 0 or a negative one,
        // is added as the duration field.
        if (duration != -1L) {
            eventRecord["duration"] = duration.toString()
        }
        ReporterManager.pushEvent(eventRecord)
    }

    /** 课件翻页上报事件 */
    fun recordPageChangedEvent(currentPageKey: String) {
        val eventRecord = ReporterManager.eventRecordGenerator(ReporterManager.EventType.CLASS_ACTION_TURN_PAGE)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["currentPage"] = currentPageKey
        ReporterManager.pushEvent(eventRecord)
    }


    /** 上报RTC链接时长 */
    fun recordRtcConnectionDuration(duration: Long) {
        // The duration is taken as milliseconds, as the log text states, and is reported
        // unchanged.
        Logger.d("[Event] [LiveClass] duration of RtcConnection: $duration millis")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.RTC_CONNECTION_DURATION)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["duration"] = duration.toString()
        ReporterManager.pushEvent(eventRecord)
    }

    /** 上报RTM链接时长 */
    fun recordRtmConnectionDuration(duration: Long) {
        Logger.d("[Event] [LiveClass] duration of RtmConnection: $duration millis")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.RTM_CONNECTION_DURATION)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["duration"] = duration.toString()
        ReporterManager.pushEvent(eventRecord)
    }

    /** 上报连麦时长 */
    fun recordDurationOfOnStage(duration: Long) {
        // Joda's toStandardSeconds drops the sub-second part, so 2500 ms logs 2 seconds, while the
        // event still reports "2500".
        val standardSeconds = Duration.millis(duration).toStandardSeconds()
        Logger.d("[Event] [LiveClass] duration of onstage: ${standardSeconds.seconds}seconds")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.CLASS_USER_DURATION_OF_ONSTAGE)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["duration"] = duration.toString()
        ReporterManager.pushEvent(eventRecord)
    }

    /** 上报后置摄像头开启时长 */
    fun recordDurationOfBackCamera(duration: Long) {
        // Same millisecond-to-seconds logging as the on-stage duration; only the event type
        // differs.
        val standardSeconds = Duration.millis(duration).toStandardSeconds()
        Logger.d("[Event] [LiveClass] duration of BackCamera: ${standardSeconds.seconds}seconds")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.CLASS_USER_DURATION_OF_ONSTAGE_BACKGROUND_CAMERA)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["duration"] = duration.toString()
        ReporterManager.pushEvent(eventRecord)
    }

    /** 上报前置摄像头开启时长 */
    fun recordDurationOfFrontCamera(duration: Long) {
        val standardSeconds = Duration.millis(duration).toStandardSeconds()
        Logger.d("[Event] [LiveClass] duration of FrontCamera: ${standardSeconds.seconds}seconds")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.CLASS_USER_DURATION_OF_ONSTAGE_FOREGROUND_CAMERA)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["duration"] = duration.toString()
        ReporterManager.pushEvent(eventRecord)
    }

    /**
     * RTC自己视频卡顿或出现黑边（通常、黑屏出现时都会同时触发卡顿）的总时长
     */
    fun recordDurationOfRtcLocalVideoBad(duration: Long) {
        // Called from addVideoStatistics with the positive bad interval measured by
        // LiveClassTimerRecord.
        Logger.d("[Event] [LiveClass] DurationOfRtcLocalVideoBad: $duration millis")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.RTC_DURATION_LOCAL_VIDEO_BAD)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["duration"] = duration.toString()
        ReporterManager.pushEvent(eventRecord)
    }

    /**
     * 上报老师的视频帧卡顿率统计
     */
    fun recordDurationOfTeacherVideoBad(targetId: String, totalFrozenTime: Long, totalTime: Long) {
        // Sends the two raw times keyed by the target uid, not a computed rate.
        Logger.d("[Event] [LiveClass] targetId: $targetId , totalFrozenTime:$totalFrozenTime , totalTime:$totalTime")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.RTC_REMOTE_VIDEO_STATUS)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["uid"] = targetId
        eventRecord["totalFrozenTime"] = totalFrozenTime.toString()
        eventRecord["totalTime"] = totalTime.toString()
        ReporterManager.pushEvent(eventRecord)
    }

    /**
     * 上报对端音频传输质量
     * 包括音频丢包率、抖动缓冲延迟、网络延迟、音频帧卡顿总时长与卡顿率等
     */
    fun recordRtcRemoteAudioStatus(stats: IRtcEngineEventHandler.RemoteAudioStats) {
        // Logs the whole stats object as JSON, then copies ten of its fields into the record, each
        // as its string form.
        Logger.d("[Event] [LiveClass] RtcRemoteAudioStatus: ${stats.toJson()}")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.RTC_REMOTE_AUDIO_STATUS)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["uid"] = stats.uid.toString()
        eventRecord["quality"] = stats.quality.toString()
        eventRecord["networkTransportDelay"] = stats.networkTransportDelay.toString()
        eventRecord["jitterBufferDelay"] = stats.jitterBufferDelay.toString()
        eventRecord["audioLossRate"] = stats.audioLossRate.toString()
        eventRecord["numChannels"] = stats.numChannels.toString()
        eventRecord["receivedSampleRate"] = stats.receivedSampleRate.toString()
        eventRecord["receivedBitrate"] = stats.receivedBitrate.toString()
        eventRecord["totalFrozenTime"] = stats.totalFrozenTime.toString()
        eventRecord["frozenRate"] = stats.frozenRate.toString()
        ReporterManager.pushEvent(eventRecord)
    }

    fun recordRtmConnectionChanged(state: Int, reason: Int) {
        // State and reason are reported as raw integers, without mapping them to names.
        Logger.d("[Event] [LiveClass] RtmConnectionChanged: state:$state,reason:$reason")
        val eventRecord =
            ReporterManager.eventRecordGenerator(ReporterManager.EventType.RTM_CONNECTION_STATE_CHANGED)
        eventRecord["scheduleID"] = scheduleId
        eventRecord["state"] = state.toString()
        eventRecord["reason"] = reason.toString()
        ReporterManager.pushEvent(eventRecord)
    }
}
