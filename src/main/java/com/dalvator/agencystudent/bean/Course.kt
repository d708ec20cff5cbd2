package com.dalvator.agencystudent.bean

/**
 * @description: 课程列表
 */
data class Course(
    var course_id: String, //	课程id
    var course_name: String, //	课程名称
    var grade_name: String?, //   年级名称	课程所属年级
    var subject_name: String?, //  学科名称	课程学科
    var preferential_info: String?, //  优惠信息	课程价格优惠信息
    var notes: List<Notes>?, //  重点内容	课程优势
    var course_schedules: List<LessonCourse>? //  课时安排	公开课相关信息
)
