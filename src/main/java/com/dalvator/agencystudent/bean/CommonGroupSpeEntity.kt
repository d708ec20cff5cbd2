/*
 * A TYPE_GROUP_SPE list item holding a color resource and a dp height, both defaulting to -1.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class CommonGroupSpeEntity constructor(
    var colorRes: Int = -1,
    var speHeightDp: Int = -1
) : MultiItemEntity {


    override fun getItemType(): Int = CommonViewType.TYPE_GROUP_SPE
}
