/*
 * A placeholder list row with a default message and its own item type.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ParentCourseNoData(val msg: String = "暂无待上课程") : MultiItemEntity {
    override fun getItemType(): Int = 4356
}
