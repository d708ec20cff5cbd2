/*
 * Integer download states, with 3 unused, so finished is 4 and an invalid URL is 5.
 */
package com.dalvator.agencystudent.features.liveclass.config

object DownloadStateType {
    const val TYPE_NEED_DOWNLOAD = 0
    const val TYPE_READY_DOWNLOAD = 1
    const val TYPE_DOWNLOADING = 2
    const val TYPE_DOWNLOAD_FINISHED = 4
    const val TYPE_DOWNLOAD_URL_INVALID = 5
}
