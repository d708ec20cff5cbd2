package com.dalvator.agencystudent.bean

data class CourseSchedule(
    //课程id
    var course_id: String,
    //课排期id
    var course_schedule_id: String,
    //课标题
    var course_content: String,
    //上课日期
    var time_info: String,
    //是否预约课 1=是
    var joined: String,
    //提示信息
    var tip: String,
    //课的备注
    var notes: List<Notes>
){

    /**
     * Only the string "1" counts as joined; any other value, including empty, is false.
     */
    fun isJoined():Boolean{
        return joined=="1"
    }


}
