/*
 * Add-image button row for a multi-type list, identified by item type 6.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 创建QA界面，图片的添加按钮
 */
data class QACreateAddImageBean(
    val title: String
) : MultiItemEntity {
    override fun getItemType() = 6
}
