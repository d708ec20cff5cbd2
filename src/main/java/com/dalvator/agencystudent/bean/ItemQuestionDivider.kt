/*
 * Holds a mutable title string as a list row of type 2.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionDivider(var title: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return 2
    }

}
