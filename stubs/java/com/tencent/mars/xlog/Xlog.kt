// Stand-in for com.tencent.mars.xlog.Xlog of Tencent Mars xlog (a native, compressed file logger), in the shape this
// code uses (the instance is the ILog of com.zaltatro.android.logger): plain Java, no native code. Lines are written
// as plain text, one per record, to <logDir>/<prefix>_<yyyyMMdd>.xlog; in the asynchronous mode (0) a writer thread
// appends them, in the synchronous mode (1) the caller does.
package com.tencent.mars.xlog

import android.os.Process
import android.util.Log
import com.zaltatro.android.logger.ILog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class Xlog : ILog {

    /** One log record; Logger fills it and hands it to log(). */
    class XLoggerInfo {
        var level: Int = LEVEL_NONE
        var tag: String? = null
        var log: String? = null
        var filename: String? = null
        var funcname: String? = null
        var line: Int = 0
    }

    override val logLevel: Int
        get() = level

    override fun log(loggerInfo: XLoggerInfo) {
        val recordLevel = loggerInfo.level
        if (recordLevel < level || level >= LEVEL_NONE) {
            return
        }
        val text = loggerInfo.log ?: "null"
        if (consoleOpen) {
            Log.println(priorityOf(recordLevel), loggerInfo.tag ?: "", text)
        }
        val line = format(loggerInfo, text, Date())
        val dir = logDir ?: return
        val name = "${prefix}_${dayFormat().format(Date())}.xlog"
        val executor = writer
        if (mode == APPENDER_MODE_ASYNC && executor != null && !executor.isShutdown) {
            executor.execute { append(File(dir, name), line) }
        } else {
            synchronized(Companion) { append(File(dir, name), line) }
        }
    }

    override fun appenderClose() {
        Companion.appenderClose()
    }

    override fun appenderFlush(sync: Boolean) {
        Companion.appenderFlush(sync)
    }

    companion object {
        const val LEVEL_ALL = 0
        const val LEVEL_VERBOSE = 0
        const val LEVEL_DEBUG = 1
        const val LEVEL_INFO = 2
        const val LEVEL_WARNING = 3
        const val LEVEL_ERROR = 4
        const val LEVEL_FATAL = 5
        const val LEVEL_NONE = 6

        private const val APPENDER_MODE_ASYNC = 0

        @Volatile
        private var level = LEVEL_NONE
        @Volatile
        private var consoleOpen = false
        @Volatile
        private var logDir: String? = null
        @Volatile
        private var prefix = "xlog"
        @Volatile
        private var mode = APPENDER_MODE_ASYNC
        @Volatile
        private var writer: ExecutorService? = null

        /**
         * Opens the appender: records below [level] are dropped; [logDir] is created if missing. The cache folder,
         * the days a cache file is kept and the public key (for the native encrypted format) are not used.
         */
        @JvmStatic
        fun appenderOpen(
            level: Int,
            mode: Int,
            cacheDir: String?,
            logDir: String?,
            namePrefix: String?,
            cacheDays: Int,
            pubKey: String?
        ) {
            Companion.level = level
            Companion.mode = mode
            Companion.logDir = logDir
            Companion.prefix = if (namePrefix.isNullOrEmpty()) "xlog" else namePrefix
            logDir?.let { File(it).mkdirs() }
            if (mode == APPENDER_MODE_ASYNC && (writer == null || writer!!.isShutdown)) {
                writer = Executors.newSingleThreadExecutor { r ->
                    Thread(r, "xlog-writer").apply { isDaemon = true }
                }
            }
        }

        @JvmStatic
        fun setConsoleLogOpen(isOpen: Boolean) {
            consoleOpen = isOpen
        }

        @JvmStatic
        fun setLogLevel(logLevel: Int) {
            level = logLevel
        }

        /** With [isSync], waits until every queued line is in its file. */
        private fun appenderFlush(isSync: Boolean) {
            val executor = writer ?: return
            if (executor.isShutdown) return
            val done = executor.submit { }
            if (isSync) {
                try {
                    done.get(5, TimeUnit.SECONDS)
                } catch (e: Exception) {
                    // the line writer is stuck or stopped; nothing more to wait for
                }
            }
        }

        /** Writes what is queued and stops; later records are appended by the caller's thread. */
        private fun appenderClose() {
            val executor = writer ?: return
            executor.shutdown()
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            writer = null
            mode = 1
        }

        private fun append(file: File, line: String) {
            try {
                file.parentFile?.mkdirs()
                OutputStreamWriter(FileOutputStream(file, true), Charsets.UTF_8).use { it.write(line) }
            } catch (e: IOException) {
                // a log line that cannot be written is lost, as with a full disk
            }
        }

        private fun format(info: XLoggerInfo, text: String, time: Date): String {
            val levelName = when (info.level) {
                LEVEL_VERBOSE -> "V"
                LEVEL_DEBUG -> "D"
                LEVEL_INFO -> "I"
                LEVEL_WARNING -> "W"
                LEVEL_ERROR -> "E"
                LEVEL_FATAL -> "F"
                else -> "N"
            }
            val where = if (info.filename == null && info.funcname == null) {
                ""
            } else {
                "[${info.filename ?: ""}, ${info.funcname ?: ""}, ${info.line}]"
            }
            return "[$levelName][${timeFormat().format(time)}][${Process.myPid()}, ${Thread.currentThread().id}]" +
                "[${info.tag ?: ""}]$where[$text\n"
        }

        private fun priorityOf(level: Int): Int = when (level) {
            LEVEL_VERBOSE -> Log.VERBOSE
            LEVEL_DEBUG -> Log.DEBUG
            LEVEL_INFO -> Log.INFO
            LEVEL_WARNING -> Log.WARN
            LEVEL_ERROR -> Log.ERROR
            else -> Log.ASSERT
        }

        private fun dayFormat() = SimpleDateFormat("yyyyMMdd", Locale.US)

        private fun timeFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    }
}
