/*
 * Holds a nullable, replaceable Question as a list row of type 3.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionSingleOption(var question: Question?) : MultiItemEntity {
    override fun getItemType(): Int {
        return 3
    }

}
