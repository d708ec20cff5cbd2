/*
 * Starts single-connection file downloads with okdownload and turns the library's events into
 * FileCallBack calls. downloadFile builds a task whose target path comes from the URL, enqueues it
 * with three handlers that share per-call progress state, and returns the task. changeTaskPriority
 * acts only on pending tasks: it tags and cancels the old task, then enqueues a new one.
 */
package com.dalvator.agencystudent.utils.download

import com.dalvator.agencystudent.extensions.simpleEnqueue
import com.dalvator.agencystudent.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object OKDownloader {
    val PRIORITY_LOW = 0
    var PRIORITY_MEDIUM = 5
        private set
    var PRIORITY_HIGH = 10
        private set

    private var mIntervalMills = 100

    /**
     * Tag key set on a task cancelled by changeTaskPriority, so its CANCELED end reports no
     * failure.
     */
    private const val TAG_PRIORITY_CHANGED = 0x5f0a1e01

    /**
     * Uses the same FileUtils mapping as downloadFile, so it gives the file that a download of
     * this URL writes to.
     */
    fun getFilePath(url: String):String{
        return FileUtils.getDownloadFilePath(url);
    }

    /**
     * Returns the same task if the priority already matches or the task is not pending; otherwise
     * it returns a new task, so callers must swap their reference.
     */
    fun changeTaskPriority(task: DownloadTask, fileCallBack: FileCallBack, priority: Int): DownloadTask {
        if(task.priority==priority){
            return task;
        }
        if(StatusUtil.getStatus(task)==StatusUtil.Status.PENDING){
            task.addTag(TAG_PRIORITY_CHANGED, true);
            task.cancel();
            return downloadFile(task.getUrl(),fileCallBack,priority);
        }
        return task;
    }

    /**
     * 下载文件
     *
     * @param url
     */
    fun downloadFile(url: String, fileCallBack: FileCallBack?=null, priority:Int= PRIORITY_LOW): DownloadTask {
        val downloadFilePath  = FileUtils.getDownloadFilePath(url)
        val file = File(downloadFilePath)

        val task = DownloadTask.Builder(url, file)
            .setPassIfAlreadyCompleted(true)
            .setMinIntervalMillisCallbackProcess(mIntervalMills)
            .setConnectionCount(1)
            .setPriority(priority)
            .build()
        // Shared by the three handlers below: the info handler sets totalLength, the progress
        // handler updates current and percentage, and SAME_TASK_BUSY reports their last values.
        var current=0L
        var totalLength=0L
        var percentage=0.0f
        task.simpleEnqueue(
            { task, cause, realCause, model ->
                GlobalScope.async(Dispatchers.Default) {
                    when (cause){
                        EndCause.COMPLETED -> fileCallBack?.onFileLoadSuccess(downloadFilePath);
                        EndCause.SAME_TASK_BUSY -> fileCallBack?.processState(current, totalLength, percentage.toInt(),"正在下载");
                        // A task cancelled only to be re-enqueued with a new priority reports nothing.
                        EndCause.CANCELED -> if (task.getTag(TAG_PRIORITY_CHANGED) == null) fileCallBack?.onFileLoadFailed("$url 下载失败") else {}
                        else -> {
                            fileCallBack?.onFileLoadFailed("$url 下载失败");
                        }
                    }

                }
            },
            { task, currentOffset, taskSpeed ->
                current=currentOffset
                // For example, 512 of 2048 bytes gives 25.0, which is reported as 25.
                percentage= ((currentOffset.toFloat() / totalLength) * 100f)
                if (percentage < 100) {
                    fileCallBack?.processState(current, totalLength, percentage.toInt(),"下载速度 ${taskSpeed.instantSpeed()}");
                }else{
                    fileCallBack?.processState(current, totalLength, percentage.toInt(),"下载成功");
                }
            },
            { task, info, fromBreakpoint, model ->
                totalLength=info.totalLength
                fileCallBack?.processState(current, totalLength, percentage.toInt(),"开始下载");
            }
        );
        return task
    }


    interface FileCallBack {
        fun processState(
            progress: Long,
            maxLen: Long,
            progressPercentage: Int,
            desc: String
        )

        fun onFileLoadSuccess(filePath: String)
        fun onFileLoadFailed(e: String?)
    }

}
