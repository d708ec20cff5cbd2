/*
 * Holds a teacher's profile text; teacher_info, teacher_profile and teach_material are required,
 * while the others may be null.
 */
package com.dalvator.agencystudent.bean

data class LectureTeacherInfo(
    //教学经验
    var teacher_info: String,
    //老师简介
    var teacher_profile: String,
    var teach_year: String?,
    //教授科目
    var subject: String?,
    //擅长地区
    var region: String?,
    //教辅资料
    var teach_material: String
)
