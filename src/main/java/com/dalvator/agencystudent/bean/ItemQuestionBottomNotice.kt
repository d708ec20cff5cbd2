/*
 * A data-free list row whose only content is its view type 12.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionBottomNotice : MultiItemEntity {
    override fun getItemType(): Int {
        return 12
    }

}
