/*
 * Integer view-type codes separating current course items from finished course items.
 */
package com.dalvator.agencystudent.bean

object VipCourseScheduleViewType {

    //课程
    const val TYPE_COURSE = 4

    //已完结课程
    const val TYPE_COURSE_FINISHED = 7

}
