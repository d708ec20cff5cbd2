/*
 * Carries no data and only marks a list row of view type 11.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionCompleteBtn : MultiItemEntity {
    override fun getItemType(): Int {
        return 11
    }

}
