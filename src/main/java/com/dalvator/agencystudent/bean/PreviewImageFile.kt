/*
 * Serializable preview file that a multi-item adapter sorts into video or image rows by its URL's
 * extension.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

/**
 * 预览图片文件数据
 */
data class PreviewImageFile(
    var file_url: String?,
    var attribute: MaterialFileAttribute?
) : MultiItemEntity, Serializable {

    // 1: video (mp4), 2: image
    override fun getItemType(): Int
        {
            // A null or dotless URL counts as an image; only a lowercase "mp4" ending gives 1, so
            // "clip.MP4" gives 2.
            val string = this.file_url?.substringAfterLast(".", "png")
            return when (string) {
                "mp4" -> 1
                "png", "jpg", "jpeg" -> 2
                else -> 2
            }
        }
}
