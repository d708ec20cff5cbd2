/*
 * Builds an okdownload task that saves a file under the caller's file name in the path from
 * FileUtils.getOrgImgLocalParentPath().
 */
package com.dalvator.agencystudent.extensions

import com.dalvator.agencystudent.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

class OrgInfoDownloadHelper {

    companion object{
        fun createTask(url: String,fileName:String): DownloadTask {
            // An existing completed file is downloaded again, not skipped.
            return DownloadTask.Builder(url, FileUtils.getOrgImgLocalParentPath())
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build()
        }

    }
}
