/*
 * Builds an okdownload task that saves the given URL into the sounds folder, named url.md5() plus
 * .temporary, so each URL always maps to one file name there.
 */
package com.dalvator.agencystudent.features.liveclass.extensions

import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.md5
import com.liulishuo.okdownload.DownloadTask

class AudioDownloadHelper {

    companion object {
        fun createTask(url: String) =
            DownloadTask.Builder(url, FileUtils.getSoundsFile())
                .setFilename(url.md5() + ".temporary")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build()
    }
}
