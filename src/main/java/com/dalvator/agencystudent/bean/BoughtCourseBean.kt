/*
 * Holds one course name and reports multi-item type 2, so a multi-type adapter can tell it apart
 * from type 0 rows.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class BoughtCourseBean(val courseName: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return 2
    }
}
