/*
 * Forwards OkDownload's DownloadListener3 events to four caller-supplied lambdas: start,
 * completion, error and progress each call their lambda directly. The canceled, warn, retry and
 * connected hooks have empty bodies, so callers get no signal from them.
 */
package com.dalvator.agencystudent.utils.download

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3

class OkDownloaderListener6(
    var startCallBack: () -> Unit,
    val completedCallBack: () -> Unit,
    val errorCallBack: () -> Unit,
    val progressCallback: (current: Long, total: Long) -> Unit
) : DownloadListener3() {
    override fun started(task: DownloadTask) {
       //开始传输的时候
        startCallBack()
    }

    override fun completed(task: DownloadTask) {
        completedCallBack()
    }

    override fun canceled(task: DownloadTask) {

    }

    override fun error(task: DownloadTask, e: Exception) {
        errorCallBack()
    }

    override fun warn(task: DownloadTask) {

    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

    }

    override fun connected(
        task: DownloadTask, blockCount: Int, currentOffset: Long,
        totalLength: Long
    ) {

    }

    /**
     * currentOffset and totalLength are passed through unchanged; turning them into a percentage,
     * and handling a zero or unknown total, is left to the callback.
     */
    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        progressCallback(currentOffset, totalLength)
    }


}
