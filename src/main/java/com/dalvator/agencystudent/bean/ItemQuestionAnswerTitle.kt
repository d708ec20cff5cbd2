/*
 * Holds a replaceable CharSequence title, so styled text fits, as row type 103.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionAnswerTitle(var title: CharSequence) : MultiItemEntity {
    override fun getItemType(): Int {
        return 103
    }
}
