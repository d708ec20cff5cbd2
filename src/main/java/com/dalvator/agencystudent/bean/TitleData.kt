/*
 * A list entry whose item type is always the title code, for use in multi-type adapters.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TitleData(var title: String) : MultiItemEntity {
    override fun getItemType(): Int
        = TeacherInfoItemViewType.TYPE_TITLE

}
