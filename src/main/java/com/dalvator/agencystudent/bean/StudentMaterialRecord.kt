package com.dalvator.agencystudent.bean

import java.io.Serializable

/**
 * 业务课堂资料数据模型
 */
data class StudentMaterialRecord(
    var student_material_record_id: String,
    var answer: MutableList<MaterialFile>?,
    var correction: Correction?,
    var updated_at: String,//上次更新时间
    var corrected_at: String//上次批阅时间
) : Serializable
