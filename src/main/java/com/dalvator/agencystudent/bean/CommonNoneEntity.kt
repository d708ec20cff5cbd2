/*
 * An empty list item that reports TYPE_GROUP_NONE and carries no data.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class CommonNoneEntity : MultiItemEntity {


    override fun getItemType(): Int = CommonViewType.TYPE_GROUP_NONE
}
