/*
 * Throttles repeated courseware page downloads by remembering, for each page key, the wall-clock
 * time of its last request.
 */
package com.dalvator.agencystudent.features.liveclass.data

object MaterialDownloadManager {

    /**
     * 存储下载过的课件信息、上一次下载时间
     */
    private val downloadMaterialPageInfo = mutableMapOf<String, Long>()

    /**
     * 标记一个页面是否在200ms内下载过
     * 如果上次下载时间在200ms以内，认为该页面重复下载，不再下载而返回true
     */
    fun isMaterialInfoRecentlyDownloaded(pageKey: String): Boolean {
        val nowTime = System.currentTimeMillis()
        if (downloadMaterialPageInfo.containsKey(pageKey)) {
            val lastTime = downloadMaterialPageInfo.getValue(pageKey)
            downloadMaterialPageInfo[pageKey] = nowTime
            // Every call stores the new time, so calls at 1000, 1150 and 1400 return false, true
            // (150 ms apart) and false (250 ms since 1150).
            return nowTime - lastTime <= 200
        } else {
            downloadMaterialPageInfo[pageKey] = System.currentTimeMillis()
            return false
        }
    }
}
