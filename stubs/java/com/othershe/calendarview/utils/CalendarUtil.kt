// Stand-in for com.othershe.calendarview.utils.CalendarUtil of othershe CalendarView (a month-calendar widget):
// the date helper the code calls.
package com.othershe.calendarview.utils

import java.util.Calendar

object CalendarUtil {

    /** Today on the device clock as [year, month (1-12), day of month]. */
    @JvmStatic
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        return intArrayOf(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }
}
