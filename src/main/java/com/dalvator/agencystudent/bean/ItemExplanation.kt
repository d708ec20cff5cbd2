/*
 * Wraps one ImageEntity as a read-only list row of type 6.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemExplanation(val img: ImageEntity) : MultiItemEntity {
    override fun getItemType(): Int {
        return 6
    }

}
