/*
 * Adapts okdownload's DownloadListener2 to one no-argument callback that runs whenever a task
 * ends, whatever the cause.
 */
package com.dalvator.agencystudent.utils.download

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2

class OkDownloaderListener( val callback: () -> Unit={}):DownloadListener2(){
    override fun taskStart(task: DownloadTask) {
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        callback();
    }
}
