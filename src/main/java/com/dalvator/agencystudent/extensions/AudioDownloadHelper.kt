/*
 * Builds an okdownload task that saves audio from a URL into the directory returned by
 * FileUtils.getSoundsFile().
 */
package com.dalvator.agencystudent.extensions

import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.md5
import com.liulishuo.okdownload.DownloadTask

class AudioDownloadHelper {

    companion object{
        fun createTask(url: String):DownloadTask{
            // The md5 of the URL gives each URL one stable file name, and the file is fetched
            // again even when already complete.
            return DownloadTask.Builder(url,FileUtils.getSoundsFile())
                .setFilename("${md5(url)}.temporary")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build()
        }
    }
}
