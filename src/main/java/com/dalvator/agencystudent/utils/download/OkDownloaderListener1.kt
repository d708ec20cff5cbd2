/*
 * Adapts okdownload's DownloadListener3 to optional per-event lambdas. Completed, error and
 * canceled log the task URL and pass the task on, started forwards the task, and progress forwards
 * the offset and total length. Each lambda defaults to null, so unset events are ignored, while
 * warn, connected and retry do nothing.
 */
package com.dalvator.agencystudent.utils.download

import com.dalvator.common.utils.Logger
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3

class OkDownloaderListener1(val completedCallBack:((DownloadTask)->Unit)?=null,
                            val errorCallBack:((DownloadTask)->Unit)?=null,
                            val canceledCallback:((DownloadTask)->Unit)?=null,
                            val startCallBack:((DownloadTask)->Unit)?=null,
                            val progressCallback:((Long,Long,DownloadTask)->Unit)?=null
): DownloadListener3() {

    override fun completed(task: DownloadTask) {
        Logger.d("download completed url=${task.url}")
        completedCallBack?.invoke(task);
    }

    override fun warn(task: DownloadTask) {
    }

    override fun canceled(task: DownloadTask) {
        Logger.d("download canceled url=${task.url}")
        canceledCallback?.invoke(task);
    }

    /**
     * The exception is dropped, and errorCallBack gets only the task.
     */
    override fun error(task: DownloadTask, e: Exception) {
        Logger.d("download error url=${task.url}")
        errorCallBack?.invoke(task);
    }

    override fun connected(
        task: DownloadTask,
        blockCount: Int,
        currentOffset: Long,
        totalLength: Long
    ) {
    }

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        // The argument order changes here: offset first, then total length, then the task.
        progressCallback?.invoke(currentOffset,totalLength,task)
    }

    override fun started(task: DownloadTask) {
        startCallBack?.invoke(task);
    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
    }

}
