/*
 * Divider row for a multi-type list, item type 9, shown by default.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * QA 分割线
 */
data class QALineBean constructor(
    val isShow: Boolean = true
) : MultiItemEntity {
    override fun getItemType() = 9
}
