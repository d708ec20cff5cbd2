/*
 * Attached image or video row for a multi-type list; each row carries its own delete callback.
 */
package com.dalvator.agencystudent.bean

import android.util.Size
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 创建QA界面，图片
 * 若是[isLocalFile]为true，那么[path]为本地uri，否则为网络请求路径
 */
data class QACreateImageBean constructor(
    val isLocalFile: Boolean,
    val path: String,
    val imgSize: Size,
    val isVideoFile: Boolean,
    val handleDeleteFile: (QACreateImageBean) -> Unit,
    var serviceUrl: String? = null
) : MultiItemEntity {
    /**
     * Must differ from the add-button type 6 and the divider type 9.
     */
    override fun getItemType() = 7
}
