/*
 * Integer view-type codes for product, unselected-course, not-logged-in, no-course and
 * parent-with-no-course states, each value distinct.
 */
package com.dalvator.agencystudent.bean

object VipCourseViewType {

    //选课视图
    const val TYPE_PRODUCT = 3
    //未选课视图
    const val TYPE_UNSELECT_COURSE = 15
    //未登录视图
    const val TYPE_NOT_LOGIN = 0x1102
    //没有课程
    const val TYPE_NO_COURSE = 0x1103
    //家长没有任何课程
    const val TYPE_PARENT_NO_COURSE = 0x1104

}
