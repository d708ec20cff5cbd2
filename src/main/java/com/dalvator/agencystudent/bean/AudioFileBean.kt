/*
 * Audio list item holding a local path, a remote URL and its play state. Its optional play and
 * delete callbacks each receive the item itself.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * @Description :音频文件数据模型
 */
data class AudioFileBean(
    var localPath: String?,
    val durationTime: Double? = null,
    var serviceUrl: String? = null,
    var isPlaying: Boolean = false,
    val canDelete: Boolean = false,//是否可以删除
    val handlePlayVoice: ((bean: AudioFileBean) -> Unit)? = null,
    val handleDeleteAudio: ((bean: AudioFileBean) -> Unit)? = null
) : MultiItemEntity {

    override fun getItemType(): Int {
        // Every audio item reports the fixed type 11.
        return 11
    }

}
