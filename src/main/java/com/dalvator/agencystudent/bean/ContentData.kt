/*
 * Wraps one text string as a multi-type list item whose view type is always CONTENT_TXT, which is
 * 2.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ContentData(
    var content: String
) : MultiItemEntity {
    companion object {
        const val CONTENT_TXT= 2
    }

    override fun getItemType(): Int {
        return CONTENT_TXT
    }
}
