/*
 * Builds an okdownload task that fetches an APK and always saves it under one fixed file name.
 */
package com.dalvator.agencystudent.extensions

import com.dalvator.agencystudent.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

class ApkDownloadHelper {
    companion object {
        fun createTask(url: String): DownloadTask {
            // setPassIfAlreadyCompleted(false) downloads the file again even when a completed copy
            // already exists, instead of skipping it.
            return DownloadTask.Builder(url, FileUtils.getApkLocalUrl(url))
                .setFilename("superCoaching.apk")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build()
        }
    }
}
