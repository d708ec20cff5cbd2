package com.dalvator.agencystudent.bean

/**
 * @Description :答案信息
 */
data class AnswerInfo(
    var student_name: String?,
    var c_time: String?,
    var correct_time: String?,
    var teacher_name: String?,
    var status_message: MutableList<String>?
)
