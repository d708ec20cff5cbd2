/*
 * Sets up Tencent Bugly crash reporting with the app channel, a crash callback, the dev-device
 * flag, a scene tag and extra user data. When Bugly starts to handle a crash, the callback builds
 * a readable block with device, SDK, crash type, version, channel, time, thread, message and
 * stack. It writes that block through Logger and flushes before it returns the default result to
 * Bugly. getCrashType turns Bugly's numeric crash type into the label used in that block. The
 * strategy is filled in first because it is handed to initCrashReport.
 */
package com.dalvator.agencystudent.core.config

import android.content.Context

import com.dalvator.agencystudent.BuildConfig
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.SystemUtils
import com.tencent.bugly.crashreport.CrashReport

import java.text.SimpleDateFormat
import java.util.Locale

object BuglyConfig {
    private const val TAG = "BuglyConfig"

    fun init(context: Context, userID: String) {
        val strategy = CrashReport.UserStrategy(context)
        val channel = SystemUtils.getChannel(context)
        strategy.appChannel = channel
        strategy.crashHandleCallback = object : CrashReport.CrashHandleCallback() {
            override fun onCrashHandleStart(
                crashType: Int,
                errorType: String?,
                errorMessage: String?,
                errorStack: String?
            ): MutableMap<String, String> {

                // The date parts are separated by colons rather than dashes, and the device's
                // default locale is used.
                val format = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
                val dateStr = format.format(System.currentTimeMillis())
                val crashBuilder = StringBuilder()
                crashBuilder.append("#++++++++++++++++++++Record By Me++++++++++++++++++++#")
                    .append("\n# Debug: false")
                    .append("\n# DevDevice: ${BuildConfig.IS_DEV_DEVICE}")
                    .append("\n# Device: ${SystemUtils.getDeviceBrand()} ${SystemUtils.getSystemModel()}")
                    .append("\n# AndroidSDK: ${SystemUtils.getSystemVersion()}")
                    .append("\n# CrashType: ${getCrashType(crashType)}")
                    .append("\n# ErrorType: $errorType")
                    .append("\n# AppVersion: ${CrashReport.getAppVer()}")
                    .append("\n# AppChannel: ${CrashReport.getAppChannel()}")
                    .append("\n# CrashTime: $dateStr")
                    .append("\n# CrashThread: ${Thread.currentThread().name}")

                // The message line is added only when there is text. The stack is always appended,
                // so a null stack prints as "null".
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    crashBuilder.append("\n# CrashMessage: $errorMessage")
                }
                crashBuilder.append("\n#+++++++++++++++++++++++++++++++++++++++++++++++++++++")
                    .append("\nCrashStack: \n$errorStack")

                Logger.e("onCrashHandleStart() -> crash info : \n$crashBuilder")

                // The flush runs before control returns to Bugly, while the process is still
                // handling the crash.
                Logger.flush()
                // Returns the default result, so this callback only adds logging.
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack)
            }

            override fun onCrashHandleStart2GetExtraDatas(
                crashType: Int,
                errorType: String?,
                errorMessage: String?,
                errorStack: String?
            ): ByteArray {
                Logger.e(
                    "onCrashHandleStart2GetExtraDatas() -> crashType:$crashType, errorType:$errorType, errorMessage:$errorMessage, errorStack$errorStack"
                )
                // Only logs the raw arguments; the extra bytes are whatever the default
                // implementation returns.
                return super.onCrashHandleStart2GetExtraDatas(
                    crashType,
                    errorType,
                    errorMessage,
                    errorStack
                )
            }
        }
        CrashReport.setIsDevelopmentDevice(context, BuildConfig.IS_DEV_DEVICE)
        // Dev devices and other devices get different scene tags, so their crashes can be told
        // apart in reports.
        if (BuildConfig.IS_DEV_DEVICE) {//测试环境 ForDev
            CrashReport.setUserSceneTag(context, 82694) //上报后的Crash会显示该标签
        } else {
            CrashReport.setUserSceneTag(context, 83005) //上报后的Crash会显示该标签
        }
        // The third argument, false, turns off Bugly's debug mode.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy)
        // The channel is set again and stored as user data, together with the fixed version name
        // and code, so every report carries them.
        CrashReport.setAppChannel(context, channel)
        CrashReport.putUserData(context, "AppChannel", channel)
        CrashReport.putUserData(context, "VersionName", "1.5.0")
        CrashReport.putUserData(context, "VersionCode", "94")


    }

    /**
     * For example, 4 gives "ANR", and an unmapped 9 gives "Un Know type 9".
     */
    internal fun getCrashType(type: Int): String {
        return when (type) {
            0 -> "Java crash"
            1 -> "Java caught exception"
            2 -> "Native crash"
            3 -> "Unity error"
            4 -> "ANR"
            5 -> "Cocos JS error"
            6 -> "Cocos Lua error"
            else -> "Un Know type $type"
        }
    }
}
