package com.dalvator.agencystudent.extensions

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.kotlin.enqueue4WithSpeed
import com.liulishuo.okdownload.kotlin.listener.onInfoReadyWithSpeed
import com.liulishuo.okdownload.kotlin.listener.onProgressWithSpeed
import com.liulishuo.okdownload.kotlin.listener.onTaskEndWithSpeed

/**
 * Enqueues the task with only the end, whole-task progress and info-ready callbacks, each with
 * the task's speed.
 */
fun DownloadTask.simpleEnqueue(
    onTaskEnd: onTaskEndWithSpeed,
    onProgress: onProgressWithSpeed,
    onInfoReady: onInfoReadyWithSpeed
) {
    // Named arguments keep the three callbacks from being swapped. All other enqueue4WithSpeed
    // callbacks stay at their defaults.
    enqueue4WithSpeed(
        onInfoReadyWithSpeed = onInfoReady,
        onProgressWithSpeed = onProgress,
        onTaskEndWithSpeed = onTaskEnd
    )
}
