package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class FindCourseInfo(
    var course_content: String,//- 老师寄语
    var state_info: String,//- 开课状态 - 未开课 已开课
    var subject_info: String?,//- 科目
    var teacher_info: String?,//- 教师水平
    var current_size: Int,//-已参加人数
    var bystander_size: Int,//- 旁听人数
    var teacher_profile: String,//- 教师水平
    var course_schedule_id: String,//- 课程 id
    var course_id: String,//- 课程 id
    var region: String?,//- 教师本地
    var joined: String//-1-已参加，0-未参加
) : MultiItemEntity {
    /**
     * Fixed at 1 so any multi-item adapter listing these can tell course rows from other entries
     * by this type value.
     */
    override fun getItemType(): Int
        = 1

    fun isJoined(): Boolean {
        // Only the exact string "1" counts as joined; "0", an empty string or any other text reads
        // as not joined.
        return joined == "1"
    }

    fun joined() {
        joined = "1"
    }
}
