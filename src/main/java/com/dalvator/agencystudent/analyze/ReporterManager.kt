/*
 * Builds class event records as string maps and appends each one as a JSON line to a log file. A
 * caller gets a record from eventRecordGenerator, adds its own keys and passes it to pushEvent,
 * which serialises it and queues the append on the executor held in writer. That executor is the
 * only shared state. setupDataReporter must run before pushes are kept, and its single thread
 * writes lines in the order they were pushed.
 */
package com.dalvator.agencystudent.analyze

import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.toJson
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 互动课事件上报：每条事件一行 JSON，追加到 FileUtils.getReporterLogFile(REPORTER_TYPE)，
 * 由 MainViewModel.uploadLiveClassLog 打包（FileUtils.getLiveClassEventLogZipFile）后上传。
 * Lines are written on one background thread between setupDataReporter() and
 * releaseDataReporter(); events pushed outside that span are not recorded.
 */
object ReporterManager {

    /**
     * Each constant's name is written verbatim as the eventType, so renaming one changes what the
     * log contains.
     */
    enum class EventType {
        CLASS_ACTION_TURN_PAGE,
        CLASS_USER_ACTION_OF_ONSTAGE_SWITCH_BACKGROUND_CAMERA,
        CLASS_USER_ACTION_OF_ONSTAGE_SWITCH_FOREGROUND_CAMERA,
        CLASS_USER_DURATION_OF_ONSTAGE,
        CLASS_USER_DURATION_OF_ONSTAGE_BACKGROUND_CAMERA,
        CLASS_USER_DURATION_OF_ONSTAGE_FOREGROUND_CAMERA,
        RTC_CONNECTING,
        RTC_CONNECTION_DURATION,
        RTC_CONNECTION_FAILED,
        RTC_CONNECTION_SUCCEEDED,
        RTC_DURATION_LOCAL_VIDEO_BAD,
        RTC_LEAVE,
        RTC_LOCAL_VIDEO_BAD,
        RTC_LOCAL_VIDEO_GOOD,
        RTC_REMOTE_AUDIO_STATUS,
        RTC_REMOTE_VIDEO_STATUS,
        RTM_CONNECTING,
        RTM_CONNECTION_DURATION,
        RTM_CONNECTION_FAILED,
        RTM_CONNECTION_STATE_CHANGED,
        RTM_CONNECTION_SUCCEEDED,
        RTM_DATA_CHANNEL_CONNECTING,
        RTM_DATA_CHANNEL_CONNECTION_DURATION,
        RTM_DATA_CHANNEL_CONNECTION_FAILED,
        RTM_DATA_CHANNEL_CONNECTION_SUCCEEDED,
        RTM_DATA_CHANNEL_LEAVE,
        RTM_MSG_CHANNEL_CONNECTING,
        RTM_MSG_CHANNEL_CONNECTION_DURATION,
        RTM_MSG_CHANNEL_CONNECTION_FAILED,
        RTM_MSG_CHANNEL_CONNECTION_SUCCEEDED,
        RTM_MSG_CHANNEL_LEAVE
    }

    // 与 FileUtils.getLiveClassEventLogZipFile 读取的日志同名
    private const val REPORTER_TYPE = "FiveOneStudent"

    // 超级用户收到的信令原文，与事件写在同一日志里
    private const val SIGNAL_MSG = "SIGNAL_MSG"

    /**
     * Null while not recording; only setupDataReporter creates it and only releaseDataReporter
     * clears it.
     */
    private var writer: ExecutorService? = null

    fun setupDataReporter() {
        // A second setup call keeps the existing executor, so there is never a second writer
        // thread and queued lines keep their order.
        if (writer == null) {
            writer = Executors.newSingleThreadExecutor()
        }
    }

    /**
     * Lines already pushed are still written; later pushes are dropped.
     */
    fun releaseDataReporter() {
        writer?.shutdown()
        // After this, write returns before queuing anything, so later events are dropped without
        // an error.
        writer = null
    }

    /**
     * A new record with the fields every event carries; callers add their own fields and hand it
     * to pushEvent.
     */
    fun eventRecordGenerator(type: EventType): MutableMap<String, String> = newRecord(type.name)

    fun pushEvent(eventRecord: Map<String, String>) {
        write(eventRecord.toJson())
    }

    fun pushSignalMsg(msg: String) {
        val record = newRecord(SIGNAL_MSG)
        record["msg"] = msg
        pushEvent(record)
    }

    /**
     * Insertion order is kept, with the base fields first and caller fields after them. A caller
     * that puts an existing key such as time replaces the base value. The time is taken when the
     * record is built, not when it is written.
     */
    private fun newRecord(eventType: String): MutableMap<String, String> = linkedMapOf(
        "eventType" to eventType,
        "time" to System.currentTimeMillis().toString(),
        "userID" to LoginManager.uid,
        "appVersion" to AppConfig.versionName,
        "os" to "android"
    )

    private fun write(line: String) {
        val executor = writer ?: return
        executor.execute {
            // The file path is looked up on the writer thread for each line, and the text is
            // appended with a trailing newline, one record per line.
            FileUtils.writeFile(FileUtils.getReporterLogFile(REPORTER_TYPE).absolutePath, "$line\n", true)
        }
    }
}
