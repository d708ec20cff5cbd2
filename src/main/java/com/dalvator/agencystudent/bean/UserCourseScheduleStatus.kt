/*
 * Integer codes 0 to 5 for the state of a user's course schedule entry, kept as compile-time
 * constants so callers compare plain ints against the values a server response carries.
 */
package com.dalvator.agencystudent.bean

object UserCourseScheduleStatus {
    const val USER_COURSE_SCHEDULE_STATUS_INVALID = 0//立即预约后端不生效接口
    const val USER_COURSE_SCHEDULE_STATUS_VALID = 1//立即预约
    const val USER_COURSE_SCHEDULE_STATUS_DONE = 2//已完成(回顾、申请取消)
    const val USER_COURSE_SCHEDULE_STATUS_PENDING = 3//进行中（直接上课）
    const val USER_COURSE_SCHEDULE_STATUS_TEACHER_TIME_UNAVAILABLE = 4//按钮不亮 tip老师这个时间段里其他人正在试听，换个时间吧！
    const val USER_COURSE_SCHEDULE_STATUS_TIME_UNAVAILABLE = 5//强制取消到期提示，灰色按钮，大红色字体
}
