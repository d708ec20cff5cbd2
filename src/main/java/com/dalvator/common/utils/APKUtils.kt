package com.dalvator.common.utils

import android.app.Activity
import cn.renrezo.android.ktx.core.app.getInstallIntent
import java.io.File

object APKUtils {

    /**
     * Opens the system installer for the downloaded apk (through the "<packageName>.fileProvider"
     * FileProvider from Android 7 on). A missing file starts nothing. For a forced upgrade the
     * activity is finished too, so leaving the installer does not lead back into the old version.
     */
    fun installApk(activity: Activity, file: File, forced: Boolean) {
        // Null when the file is missing; then nothing starts and the activity stays.
        val intent = activity.getInstallIntent(file) ?: return
        activity.startActivity(intent)
        // Finished after starting the installer, so the installer is already on top.
        if (forced) {
            activity.finish()
        }
    }
}
