/*
 * Models one scheduled lesson as list item type 2 and maps its live status code to a label.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class LessonCourse(
    var course_id: String,
    var course_schedule_id: String,
    var course_content: String,
    var course_time: String,
    var course_progress: String,
    var lecture_teacher_name: String,
    var course_schedule_status: Int
) : MultiItemEntity {
    /**
     * Only codes 1, 2 and 4 have labels; 3 or any other code yields an empty string.
     */
    val courseStateMsg: String
        get() = when (course_schedule_status) {
            1 -> "直播未开始"
            2 -> "直播进行中"
            4 -> "直播已结束"
            else -> ""
        }

    override fun getItemType(): Int {
        return 2
    }
}
