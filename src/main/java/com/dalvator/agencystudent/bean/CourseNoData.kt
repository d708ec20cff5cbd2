/*
 * Placeholder list entry that carries no data, only a fixed item type.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class CourseNoData : MultiItemEntity {
    override fun getItemType(): Int {
        return 0x1103
    }
}
