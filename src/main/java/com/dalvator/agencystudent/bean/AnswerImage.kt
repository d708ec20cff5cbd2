/*
 * Holds one answer image as a local path, URL or resource id.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class AnswerImage(var type: Int, var localPath: String, var url: String, var resId: Int): MultiItemEntity
{
    // Returns type so a multi-item adapter can pick this item's view type.
    override fun getItemType(): Int {
        return type
    }
}
