/*
 * Groups nullable course detail parts; accessors pull schedule and teacher fields, yielding null
 * when the nested part is missing.
 */
package com.dalvator.agencystudent.bean

/**
 * 课程详情
 */

data class CourseDetail (
    var course_schedule : CourseSchedule?,
    var lecture_teacher : LectureTeacher?,
    var course : Course?,
    var statistics : Statistics?

){
    fun getCourseScheduleId() : String?{
        return course_schedule?.course_schedule_id
    }
    fun getCourseName() : String?{
        return course_schedule?.course_content
    }
    fun getCourseTime() : String?{
        return course_schedule?.time_info
    }
    /**
     * Returns an empty string, never null, when the teacher or URL is absent.
     */
    fun getTeacherImageUrl() : String{
        return lecture_teacher?.image_file_url ?: ""
    }
}
