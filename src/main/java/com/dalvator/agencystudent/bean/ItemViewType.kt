/*
 * Holds three view-type Int constants, numbered 1 to 3, in a singleton object.
 */
package com.dalvator.agencystudent.bean

object ItemViewType {

    //发现课程
    const val FIND_COURSE: Int = 1

    //课程
    const val TYPE_LESSON_VIEW = 2

    //课信息
    const val TYPE_INFO_ITEM_VIEW: Int = 3
}
