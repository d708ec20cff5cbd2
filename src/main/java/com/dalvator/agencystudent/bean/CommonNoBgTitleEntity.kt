/*
 * A TYPE_GROUP_NO_BG_TITLE list item that carries only a mutable title.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class CommonNoBgTitleEntity constructor(
    var title: String
) : MultiItemEntity {


    override fun getItemType(): Int = CommonViewType.TYPE_GROUP_NO_BG_TITLE
}
