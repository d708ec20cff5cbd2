// Stand-in for com.othershe.calendarview.listener.OnPagerChangeListener of othershe CalendarView (a month-calendar
// widget): told the new [year, month, day] when the shown month changes.
package com.othershe.calendarview.listener

fun interface OnPagerChangeListener {
    fun onPagerChanged(date: IntArray)
}
