/*
 * Integer view-type codes for RecyclerView adapters. The values differ from one another but are
 * not contiguous, so they cannot be used as array indexes.
 */
package com.dalvator.agencystudent.core.config

object AdapterViewType {

    const val VIEW_TYPE_COURSE = 1

    const val VIEW_TYPE_NO_COURSE = 4

    const val VIEW_TYPE_DEVICE_SYSTEM = 8

    const val VIEW_TYPE_DEVICE_DEVICE = 9

    const val VIEW_TYPE_ASSOCIATION_USER_PARENT = 10

    const val VIEW_TYPE_COURSE_ITEM_STYLE1 = 12

    const val VIEW_TYPE_COURSE_ITEM_STYLE2 = 13

    const val VIEW_TYPE_UNKNOWN = 10010


}
