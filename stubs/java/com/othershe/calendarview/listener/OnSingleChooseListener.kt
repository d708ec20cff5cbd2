// Stand-in for com.othershe.calendarview.listener.OnSingleChooseListener of othershe CalendarView (a month-calendar
// widget): told the cell and the day when a day is tapped.
package com.othershe.calendarview.listener

import android.view.View
import com.othershe.calendarview.bean.DateBean

fun interface OnSingleChooseListener {
    fun onSingleChoose(view: View, date: DateBean)
}
