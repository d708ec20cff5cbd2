// Stand-in for com.othershe.calendarview.bean.DateBean of othershe CalendarView (a month-calendar widget): the day a
// tap chose. solar is [year, month (1-12), day]; type is 0 for a day of the previous month shown in the grid, 1 for a
// day of the shown month, 2 for a day of the next month.
package com.othershe.calendarview.bean

class DateBean(val solar: IntArray, val type: Int)
