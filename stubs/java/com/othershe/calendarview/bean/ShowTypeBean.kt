// Stand-in for com.othershe.calendarview.bean.ShowTypeBean of othershe CalendarView (a month-calendar widget): a mark
// for one day of a month (its kind, the background drawn behind the day, and the day of month).
package com.othershe.calendarview.bean

import androidx.annotation.DrawableRes

class ShowTypeBean(val type: Int, @DrawableRes val backgroundRes: Int, val day: Int)
