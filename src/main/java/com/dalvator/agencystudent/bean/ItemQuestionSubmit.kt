/*
 * Holds a mutable index and question count as list row type 5.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionSubmit(var index: Int, var questionCount: Int) : MultiItemEntity {
    override fun getItemType(): Int {
        return 5
    }

}
