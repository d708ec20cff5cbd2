/*
 * Bundles all the data for one lecture into a single value; only schedule_info is non-null, and as
 * a MutableList it can be edited in place.
 */
package com.dalvator.agencystudent.bean

data class LectureInfo(
    //老师信息（老师+其他老师）
    var lecture_teacher: LectureTeacherInfo?,
    //讲座详情
    var lecture_detail: List<LectureDetail>?,
    //课程描述信息
    var course_description: CourseDescription?,
    //开课信息
    var schedule_info: MutableList<FindCourseInfo>,
    //讲座信息
    var course_info: Files?,
    //课程信息
    var lecture_course: Files?,
    //老师信息/已报名人数  当前用户是否报名了这节课
    var lecture_data: LectureData?
)
