/*
 * Routes leveled log calls into the Mars Xlog native appender once init has opened it with a
 * LogConfig made by its Builder. Each call turns the object into text and, if asked, pretty-prints
 * it as JSON. It then fills an XLoggerInfo with level and tag, and in debug mode also with the
 * caller's function, file and line taken from the stack, before handing it to the ILog instance.
 * Before init, impl is null, so log, flush and close calls do nothing, while config and setLevel
 * throw because logConfig is still unset.
 */
package com.zaltatro.android.logger

import android.content.Context
import android.os.Environment
import com.tencent.mars.xlog.Xlog
import com.tencent.mars.xlog.Xlog.XLoggerInfo
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Logger {
    private var impl: ILog? = null

    /**
     * init replaces this with the configured tag, and default arguments read it at each call, so
     * calls made after init use the new tag.
     */
    private var DEFAULT_TAG = "XABAD"
    private lateinit var logConfig: LogConfig

    val config: LogConfig
        get() = logConfig

    /**
     * These are prefixes of stack frames to skip when finding the caller. Only init fills the
     * list, and it appends again each time it runs.
     */
    private val filterList = arrayListOf<String>()
    private var debugMode = false

    object LogType {
        const val DEFAULT = 0
        /**
         * Only JSON changes how text is printed; DEFAULT, String and any other value log the text
         * as is.
         */
        const val String = 0
        const val JSON = 7
    }

    object LogLevel {
        const val ALL = Xlog.LEVEL_ALL
        const val VERBOSE: Int = Xlog.LEVEL_VERBOSE
        const val DEBUG: Int = Xlog.LEVEL_DEBUG
        const val INFO: Int = Xlog.LEVEL_INFO
        const val WARNING: Int = Xlog.LEVEL_WARNING
        const val ERROR: Int = Xlog.LEVEL_ERROR
        const val FATAL: Int = Xlog.LEVEL_FATAL
        const val NONE: Int = Xlog.LEVEL_NONE
    }

    /**
     * The constructor is private, so instances come only from Builder.build, which has already set
     * tag and prefix, so the !! below cannot fail.
     */
    class LogConfig private constructor(builder: Builder) {
        var tag = builder.tag!!
        var diskDir = builder.diskDir
        var cacheDir = builder.cacheDir
        var prefix = builder.prefix!!
        var level: Int = builder.level
        var console = builder.console
        var debugMode = builder.debugMode
        var filter: MutableList<String> = mutableListOf()

        /**
         * Copies the builder's list, so later changes to the builder do not reach this config.
         */
        init {
            filter.addAll(builder.filter)
        }

        companion object {
            fun newBuilder() = Builder()
        }

        class Builder {
            var tag: String? = null
                private set
            var diskDir: String? = null
                private set
            var cacheDir: String? = null
                private set
            var prefix: String? = null
                private set
            var level = 6
                private set
            var console = false
                private set
            var debugMode = false
                private set
            /**
             * Names from addFilter wait here and are merged into filter only when build runs.
             */
            private val rules = arrayListOf<String>()
            val filter: MutableList<String> = mutableListOf()

            fun build(): LogConfig {
                if (tag === null) tag = "XABAD"
                if (prefix === null) prefix = "xlog"

                // Logger's own class name is always added so that its frames are skipped when
                // finding the caller; each build call appends it and the rules to the same list
                // again.
                this.filter.add(Logger::class.java.canonicalName!!)
                this.filter.addAll(rules)
                return LogConfig(this)
            }

            fun tag(tag: String) = apply {
                this.tag = tag
            }

            @Throws(IOException::class)
            fun diskDir(diskDir: String) = apply {
                // An empty path, a missing path or a regular file is rejected, so only an existing
                // directory is stored.
                if (diskDir.isEmpty()) throw IOException("diskDir can not be empty")

                val f = File(diskDir)
                if (!f.exists())
                    throw FileNotFoundException("can not found $diskDir or no permission")
                if (f.isFile)
                    throw IOException("$diskDir is a file")

                this.diskDir = diskDir
            }

            fun diskDir(diskDir: File) = apply {
                if (!diskDir.exists())
                    throw FileNotFoundException("can not found $diskDir or no permission")
                if (diskDir.isFile) {
                    throw IOException("$diskDir is a file")
                }
                this.diskDir = diskDir.path
            }

            @Throws(IOException::class)
            fun cacheDir(cacheDir: String) = apply {
                if (cacheDir.isEmpty()) throw IOException("cacheDir can not be empty")

                if (!File(cacheDir).exists())
                    throw FileNotFoundException("can not found $cacheDir")
                if (File(cacheDir).isFile)
                    throw IOException("$cacheDir is a file")

                this.cacheDir = cacheDir
            }

            @Throws(IOException::class)
            fun prefix(prefix: String) = apply {
                if (prefix.isEmpty()) throw IOException("prefix can not be empty")
                this.prefix = prefix
            }

            fun level(level: Int) = apply {
                this.level = level
            }

            fun console(b: Boolean) = apply {
                console = b
            }

            fun debug(b: Boolean) = apply {
                debugMode = b
            }

            fun addFilter(vararg name: String) = apply {
                rules.addAll(name)
            }
        }
    }

    /**
     * Calling o.toString() on a null object logs the text null.
     */
    fun i(o: Any?, tag: String = DEFAULT_TAG, type: Int = 0, loggerInfo: XLoggerInfo? = null) {
        printLog(Xlog.LEVEL_INFO, tag, type, o.toString(), loggerInfo)
    }

    fun e(o: Any?, tag: String = DEFAULT_TAG, type: Int = 0, loggerInfo: XLoggerInfo? = null) {
        printLog(Xlog.LEVEL_ERROR, tag, type, o.toString(), loggerInfo)
    }

    fun v(o: Any?, tag: String = DEFAULT_TAG, type: Int = 0, loggerInfo: XLoggerInfo? = null) {
        printLog(Xlog.LEVEL_VERBOSE, tag, type, o.toString(), loggerInfo)
    }

    fun d(o: Any?, tag: String = DEFAULT_TAG, type: Int = 0, loggerInfo: XLoggerInfo? = null) {
        printLog(Xlog.LEVEL_DEBUG, tag, type, o.toString(), loggerInfo)
    }

    fun w(o: Any?, tag: String = DEFAULT_TAG, type: Int = 0, loggerInfo: XLoggerInfo? = null) {
        printLog(Xlog.LEVEL_WARNING, tag, type, o.toString(), loggerInfo)
    }

    private fun printLog(
        level: Int,
        tag: String,
        type: Int,
        msg: String,
        loggerInfo: XLoggerInfo? = null
    ) {
        // With type JSON the text is reformatted, and in debug mode a leading newline starts the
        // formatted block on its own line.
        val log = if (type == LogType.JSON) {
            if (debugMode) {
                "\n${formatJson(msg)}"
            } else {
                formatJson(msg)
            }
        } else {
            msg
        }

        // A caller-supplied XLoggerInfo is reused, and its log, level and tag are overwritten.
        val localLoggerInfo = loggerInfo ?: createLogInfo()
        localLoggerInfo.apply {
            this.log = log
            this.level = level
            this.tag = tag
        }
        // While impl is null, before init, the record is dropped without notice.
        impl?.log(localLoggerInfo)
    }

    private fun formatJson(source: String): String {
        // Only text whose first character is { or [ is parsed and indented by 4 spaces, so " {}"
        // passes through unchanged; malformed JSON prints a stack trace and returns the original
        // text.
        return try {
            when {
                source.startsWith("{") -> JSONObject(source).toString(4)
                source.startsWith("[") -> JSONArray(source).toString(4)
                else -> source
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            source
        }
    }

    private fun createLogInfo(): XLoggerInfo {
        // The stack is read only in debug mode; otherwise function, file and line stay unset.
        return if (debugMode) {
            getMethodNames(Thread.currentThread().stackTrace)
        } else {
            XLoggerInfo()
        }
    }

    // Takes the first caller frame that is not part of the logger or a filtered class.
    private fun getMethodNames(sElements: Array<StackTraceElement>): XLoggerInfo {
        // The first three frames are dropped before filtering. Matching compares each frame's
        // text, so the Logger prefix also covers nested classes such as Logger$LogConfig. first()
        // throws NoSuchElementException if every remaining frame matches a prefix.
        val stackTraceElement = sElements
            .drop(3)
            .filter { !it.startsWithAny(*filterList.toTypedArray()) }
            .first()

        val info = XLoggerInfo()
        info.funcname = stackTraceElement.methodName
        info.filename = stackTraceElement.fileName
        info.line = stackTraceElement.lineNumber
        return info
    }

    fun init(context: Context, strategy: LogConfig) {
        logConfig = strategy
        DEFAULT_TAG = logConfig.tag
        debugMode = logConfig.debugMode
        if (logConfig.filter.isNotEmpty()) {
            filterList.addAll(logConfig.filter)
        }
        // strategy and logConfig are the same object, so these defaults also show in the caller's
        // config. The cache default sits under the app's files dir and the disk default under
        // external storage.
        logConfig.cacheDir = strategy.cacheDir ?: context.filesDir.toString() + "/xlog"
        logConfig.diskDir = strategy.diskDir
            ?: Environment.getExternalStorageDirectory().absolutePath + "/.mars/log"

        // The appender is opened before impl is set, so no record reaches Xlog before the appender
        // exists.
        Xlog.appenderOpen(
            logConfig.level,
            0,
            logConfig.cacheDir,
            logConfig.diskDir,
            logConfig.prefix,
            0,
            ""
        )
        Xlog.setConsoleLogOpen(logConfig.console)
        // Xlog serves as the ILog implementation.
        impl = Xlog()
    }

    fun appenderClose() {
        impl?.appenderClose()
    }

    /**
     * Flushing is synchronous by default.
     */
    fun appenderFlush(isSync: Boolean = true) {
        impl?.appenderFlush(isSync)
    }

    /**
     * The level is stored in config, but native filtering changes only when jni is true; this
     * throws if init has not run.
     */
    fun setLevel(level: Int, jni: Boolean) {
        logConfig.level = level
        if (jni) Xlog.setLogLevel(level)
    }

    /**
     * This block runs on first access to Logger, so both native libraries are loaded before init
     * calls Xlog; a missing library throws UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("c++_shared")
        System.loadLibrary("marsxlog")
    }
}
