/*
 * Holds one course material with its files, student records and grading flag, and presents itself
 * to a multi-item list adapter. Serializable lets it be written out through Java serialization.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class CourseMaterialData(
    var material_id: String?,
    var raw_material_id: String?,
    var material_md5: String?, var material_name: String?,
    var created_by: String?,
    var created_at: String?,
    var file_items: List<MaterialFile>?,
    var student_material_records: List<StudentMaterialRecord>?,
    var student_material_record_modified: Int,   // 1 标记已批改过，0标记未批改
    var user_name: String?,
    var need_answer: String? = "0",
    var lecture_user_name: String?
) : MultiItemEntity, Serializable {
    /**
     * Every instance reports the exercises type, whatever its fields hold.
     */
    override fun getItemType(): Int {
        return CourseMaterialItemType.VIEW_ITEM_TYPE_EXERCISES
    }
}
