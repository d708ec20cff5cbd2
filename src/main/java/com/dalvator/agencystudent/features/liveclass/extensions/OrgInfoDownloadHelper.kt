/*
 * Builds an okdownload task that saves the given URL under a caller-chosen file name in the folder
 * from FileUtils.getOrgImgLocalParentPath(), so the caller decides which local file each URL
 * fills.
 */
package com.dalvator.agencystudent.features.liveclass.extensions

import com.dalvator.agencystudent.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

class OrgInfoDownloadHelper {

    companion object {
        fun createTask(url: String, fileName: String) = DownloadTask
            .Builder(url, FileUtils.getOrgImgLocalParentPath())
            .setFilename(fileName)
            //最小间隔回调时间
            .setMinIntervalMillisCallbackProcess(30)
            //不忽略同名的任务
            .setPassIfAlreadyCompleted(false)
            .build()
    }
}
