/*
 * Integer view-type codes for title, content, image and video list items.
 */
package com.dalvator.agencystudent.bean

object TeacherInfoItemViewType {
    const val TYPE_TITLE = 1
    const val TYPE_CONTENT = 2
    const val TYPE_IMAGE = 3
    const val TYPE_VIDEO = 4
}
