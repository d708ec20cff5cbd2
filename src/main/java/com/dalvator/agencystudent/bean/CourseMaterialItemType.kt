/*
 * Shared view-type constant that CourseMaterialData returns from getItemType.
 */
package com.dalvator.agencystudent.bean

object CourseMaterialItemType {
    const val VIEW_ITEM_TYPE_EXERCISES = 2
}
