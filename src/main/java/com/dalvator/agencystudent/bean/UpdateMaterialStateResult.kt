/*
 * Result of a material state update, holding the affected student_material_id.
 */
package com.dalvator.agencystudent.bean

data class UpdateMaterialStateResult(
    //作业id
    var student_material_id: Int
)
