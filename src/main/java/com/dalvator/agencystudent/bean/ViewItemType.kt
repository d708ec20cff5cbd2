/*
 * Holds the integer code for the grade-selection list item view type.
 */
package com.dalvator.agencystudent.bean

object ViewItemType {
    /**
     * 选择年级类型
     */
    const val TYPE_SELECT_GRADLE: Int = 1
}
