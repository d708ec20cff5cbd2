/*
 * Marks a fixed-type placeholder row for a multi-type list adapter.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ProductCourseNoLogin : MultiItemEntity {
    override fun getItemType(): Int
        = 0x1102
}
