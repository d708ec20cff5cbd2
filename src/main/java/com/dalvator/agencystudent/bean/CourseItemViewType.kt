/*
 * Holds integer constants that tag course list item view types.
 */
package com.dalvator.agencystudent.bean

object CourseItemViewType {
    /** 内容提问 */
    const val TYPE_COURSE_QUESTION = 1
}
