/*
 * Carries a heading text for the Q&A list, shown as view type 4.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/*
* 问答列表标题item的bean
* */
data class QAListTitleBean(val title: String) : MultiItemEntity {
    override fun getItemType(): Int = 4
}
