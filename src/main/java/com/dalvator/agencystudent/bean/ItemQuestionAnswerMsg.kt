/*
 * Carries one fixed message string as a list row of type 102.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionAnswerMsg(val msg: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return 102
    }
}
