/*
 * Builds an okdownload task that stores the URL in a resource folder derived from it, named
 * url.md5() plus .temp, so a finished file is skipped rather than fetched again. A non-empty tag
 * is attached to the task, and an empty tag leaves it unset.
 */
package com.dalvator.agencystudent.features.liveclass.extensions

import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.md5
import com.liulishuo.okdownload.DownloadTask

class MaterialDownloadHelper {

    companion object {
        fun createTask(url: String, tag: String = "") =
            DownloadTask.Builder(url, FileUtils.getResourceDirFromUrl(url))
                .setFilename(url.md5() + ".temp")
                //最小间隔回调时间
                .setMinIntervalMillisCallbackProcess(30)
                //若有同名的任务则忽略掉
                .setPassIfAlreadyCompleted(true)
                .build().also { task ->
                    tag.takeIf { it.isNotEmpty() }?.let {
                        task.tag = tag
                    }
                }
    }

}
