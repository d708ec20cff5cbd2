/*
 * Course material entry that a multi-type list adapter shows as view type 2, and that can be
 * passed whole through Java serialization.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

/**
 * 课堂资料 数据模型
 */
data class SimpleCourseMaterialData(
    var course_id: String?,
    var course_schedule_id: String?,
    var material_id: String?,
    var raw_material_id: String?,
    var assign_type: String?,
    var material_name: String?,
    var created_at: String?,
    var student_material_record_modified: Int//>0,代表被修改过
) : MultiItemEntity, Serializable{
    /**
     * Zero or negative counts read as unmodified.
     */
    fun materialModified()=student_material_record_modified>0
    override fun getItemType() = 2
}
