/*
 * Integer codes for course schedule status filters: 0 means all, and the other values go 1, 2, 4
 * with no 3.
 */
package com.dalvator.agencystudent.bean

object ScheduleStatus {
    const val USER_COURSE_SCHEDULE_STATUS_ALL = 0

    //未开课
    const val USER_COURSE_SCHEDULE_STATUS_UNSTART = 1

    //进行中
    const val USER_COURSE_SCHEDULE_STATUS_ON_THE_GOING = 2

    //已完成
    const val USER_COURSE_SCHEDULE_STATUS_FINISHED = 4

}
