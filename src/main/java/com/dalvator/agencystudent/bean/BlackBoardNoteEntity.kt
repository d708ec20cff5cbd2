/*
 * Data holder for an image with its width and height, reporting multi-item type 0 to the list
 * adapter.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class BlackBoardNoteEntity(var image: String?, var imageWidth: String?, var imageHeight: String?) : MultiItemEntity {
    override fun getItemType(): Int {
        return 0
    }
}
