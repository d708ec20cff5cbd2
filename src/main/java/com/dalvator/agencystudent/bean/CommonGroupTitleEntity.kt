/*
 * A TYPE_GROUP_TITLE list item holding a title plus flags for a separator and an arrow.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CommonGroupTitleEntity constructor(
    var title: String,
    var showSep: Boolean,
    var showArrow: Boolean
) : MultiItemEntity {


    override fun getItemType(): Int = CommonViewType.TYPE_GROUP_TITLE
}
