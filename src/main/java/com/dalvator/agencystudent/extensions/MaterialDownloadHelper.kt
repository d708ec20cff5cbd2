/*
 * Builds okdownload tasks for material files named by the md5 of their URL, with an optional tag.
 */
package com.dalvator.agencystudent.extensions

import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.md5
import com.liulishuo.okdownload.DownloadTask

class MaterialDownloadHelper {
    companion object{
        fun createTask(url:String,tag:String = ""):DownloadTask{
            // setPassIfAlreadyCompleted(true) lets okdownload finish at once when the file is
            // already complete, rather than fetching it again.
            return DownloadTask.Builder(url, FileUtils.getResourceDirFromUrl(url))
                .setFilename("${md5(url)}.temp")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build()
                .apply {
                    // The default empty tag leaves the task without a tag.
                    if (tag.isNotEmpty()){
                        setTag(tag)
                    }
                }
        }
    }
}
