/*
 * A list item with no fields whose only job is to report TYPE_GROUP_LINE.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class CommonGroupLineEntity : MultiItemEntity {


    override fun getItemType(): Int = CommonViewType.TYPE_GROUP_LINE
}
