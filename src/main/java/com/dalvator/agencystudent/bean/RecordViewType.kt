/*
 * Holds integer view type ids that record entries return from getItemType to choose their row
 * layout; each id must stay distinct.
 */
package com.dalvator.agencystudent.bean

object RecordViewType {
    const val CONSUMPTION_RECORD = 0
    const val RECHARGE_RECORD = 1
    const val CONSUMPTION_DETAIL = 2
    const val CASH_HISTORIES = 3
    const val ORDER_OPTION = 4
    const val ORDER_MORE_COURSE_INFO = 6
}
