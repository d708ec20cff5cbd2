/*
 * Builds an okdownload task that saves the file at the given URL under one fixed APK name, inside
 * the location FileUtils derives from that same URL.
 */
package com.dalvator.agencystudent.features.liveclass.extensions

import com.dalvator.agencystudent.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

class ApkDownloadHelper {

    companion object {
        fun createTask(url: String) = DownloadTask
            .Builder(url, FileUtils.getApkLocalUrl(url))
            .setFilename("superCoaching.apk")
            //最小间隔回调时间
            .setMinIntervalMillisCallbackProcess(30)
            //不忽略同名的任务
            .setPassIfAlreadyCompleted(false)
            .build()
    }
}
