/*
 * Editable text list entry that reports the ExercisesViewType.TITLE item type, which is 10.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 其他答案对应的view
 */
data class EditTextBean(var text: String) : MultiItemEntity {
    override fun getItemType() = ExercisesViewType.TITLE


}
