/*
 * Holds the list item type code used for student status rows.
 */
package com.dalvator.agencystudent.bean

object LiveClassUserStatusViewType {
    const val TYPE_STATUS_STUDENT = 2
}
