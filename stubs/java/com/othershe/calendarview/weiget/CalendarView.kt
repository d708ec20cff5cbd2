// Stand-in for com.othershe.calendarview.weiget.CalendarView of othershe CalendarView (a month-calendar widget):
// one month at a time as a 6 x 7 grid of day cells (weeks start on Sunday), paged with lastMonth/nextMonth/today,
// with single-day choice, a range of months to page through, a range of days that may be chosen, and per-day marks.
package com.othershe.calendarview.weiget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.othershe.calendarview.bean.DateBean
import com.othershe.calendarview.bean.ShowTypeBean
import com.othershe.calendarview.listener.OnPagerChangeListener
import com.othershe.calendarview.listener.OnSingleChooseListener
import com.othershe.calendarview.utils.CalendarUtil
import java.util.Calendar

class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Months are counted as year * 12 + (month - 1). */
    private var startMonth = Int.MIN_VALUE
    private var endMonth = Int.MAX_VALUE
    /** Days are compared as year * 10000 + month * 100 + day. */
    private var enabledFrom = Int.MIN_VALUE
    private var enabledTo = Int.MAX_VALUE
    private var shownMonth = -1
    private var selected: IntArray? = null
    private val marks = HashMap<Int, Map<Int, ShowTypeBean>>()
    private val cells = ArrayList<TextView>()
    private var pagerChangeListener: OnPagerChangeListener? = null
    private var singleChooseListener: OnSingleChooseListener? = null

    init {
        orientation = VERTICAL
    }

    /** The months that can be paged to, "year.month" each, both included. */
    fun setStartEndDate(startDate: String, endDate: String): CalendarView {
        val start = parse(startDate)
        val end = parse(endDate)
        startMonth = monthIndex(start[0], start[1])
        endMonth = monthIndex(end[0], end[1])
        return this
    }

    /**
     * The days that can be chosen ("year.month" or "year.month.day", both included); days outside are shown
     * disabled. A bare month starts at its first day and ends at its last.
     */
    fun setDisableStartEndDate(startDate: String, endDate: String): CalendarView {
        val start = parse(startDate)
        val end = parse(endDate)
        enabledFrom = dayKey(start[0], start[1], if (start.size > 2) start[2] else 1)
        enabledTo = dayKey(end[0], end[1], if (end.size > 2) end[2] else daysInMonth(end[0], end[1]))
        return this
    }

    /** The month shown first, "year.month". */
    fun setInitDate(date: String): CalendarView {
        val parts = parse(date)
        shownMonth = monthIndex(parts[0], parts[1])
        return this
    }

    /** The day chosen at first, "year.month.day". */
    fun setSingleDate(date: String): CalendarView {
        val parts = parse(date)
        selected = intArrayOf(parts[0], parts[1], if (parts.size > 2) parts[2] else 1)
        return this
    }

    /** Builds the grid and shows the first month (the initial date's, else the chosen day's, else today's). */
    fun init() {
        if (cells.isEmpty()) {
            buildGrid()
        }
        if (shownMonth < 0) {
            val base = selected ?: CalendarUtil.getCurrentDate()
            shownMonth = monthIndex(base[0], base[1])
        }
        shownMonth = shownMonth.coerceIn(startMonth, endMonth)
        render()
    }

    fun setOnPagerChangeListener(listener: OnPagerChangeListener) {
        pagerChangeListener = listener
    }

    fun setOnSingleChooseListener(listener: OnSingleChooseListener) {
        singleChooseListener = listener
    }

    fun lastMonth() {
        if (shownMonth > startMonth) {
            moveTo(shownMonth - 1)
        }
    }

    fun nextMonth() {
        if (shownMonth < endMonth) {
            moveTo(shownMonth + 1)
        }
    }

    /**
     * Chooses today; when today's month is not the one shown, pages to it and reports the change.
     */
    fun today() {
        val today = CalendarUtil.getCurrentDate()
        selected = today
        val month = monthIndex(today[0], today[1])
        if (month != shownMonth && month in startMonth..endMonth) {
            shownMonth = month
            render()
            pagerChangeListener?.onPagerChanged(today.copyOf())
        } else {
            render()
        }
    }

    /** Marks days of one month (keys are days of month); a later call for the same month replaces its marks. */
    fun updateMonthData(data: HashMap<Int, ShowTypeBean>, year: Int, month: String) {
        marks[monthIndex(year, month.trim().toInt())] = HashMap(data)
        if (monthIndex(year, month.trim().toInt()) == shownMonth) {
            render()
        }
    }

    /**
     * Shows another month; the chosen day of month moves with it (cut to the month's length) and the new
     * [year, month, day] is reported.
     */
    private fun moveTo(month: Int) {
        shownMonth = month
        val year = month / 12
        val monthOfYear = month % 12 + 1
        val day = (selected?.get(2) ?: 1).coerceAtMost(daysInMonth(year, monthOfYear))
        val date = intArrayOf(year, monthOfYear, day)
        selected = date
        render()
        pagerChangeListener?.onPagerChanged(date.copyOf())
    }

    private fun buildGrid() {
        val cellHeight = dp(40f)
        for (row in 0 until ROWS) {
            val line = LinearLayout(context)
            line.orientation = HORIZONTAL
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, cellHeight))
            for (column in 0 until COLUMNS) {
                val cell = TextView(context)
                cell.gravity = Gravity.CENTER
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                cell.setOnClickListener { view -> onCellClicked(view as TextView) }
                line.addView(cell, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                cells.add(cell)
            }
        }
    }

    private fun render() {
        if (cells.isEmpty() || shownMonth < 0) {
            return
        }
        val year = shownMonth / 12
        val month = shownMonth % 12 + 1
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        val leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        calendar.add(Calendar.DAY_OF_MONTH, -leading)
        val today = CalendarUtil.getCurrentDate()
        val monthMarks = marks[shownMonth]
        for (cell in cells) {
            val date = intArrayOf(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            val cellMonth = monthIndex(date[0], date[1])
            val type = when {
                cellMonth < shownMonth -> 0
                cellMonth > shownMonth -> 2
                else -> 1
            }
            val key = dayKey(date[0], date[1], date[2])
            val enabled = key in enabledFrom..enabledTo
            val isSelected = type == 1 && selected?.contentEquals(date) == true
            cell.tag = DateBean(date, type)
            cell.text = date[2].toString()
            cell.isEnabled = enabled
            cell.isSelected = isSelected
            cell.typeface = if (date.contentEquals(today)) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            val mark = if (type == 1) monthMarks?.get(date[2]) else null
            when {
                isSelected -> {
                    cell.background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(COLOR_SELECTED)
                    }
                    cell.setTextColor(Color.WHITE)
                }
                mark != null && mark.backgroundRes != 0 -> {
                    cell.setBackgroundResource(mark.backgroundRes)
                    cell.setTextColor(COLOR_TEXT)
                }
                else -> {
                    cell.background = null
                    cell.setTextColor(
                        when {
                            !enabled -> COLOR_DISABLED
                            type != 1 -> COLOR_OTHER_MONTH
                            date.contentEquals(today) -> COLOR_TODAY
                            else -> COLOR_TEXT
                        }
                    )
                }
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    /** A day of the shown month becomes the chosen one; any enabled day is reported with its type. */
    private fun onCellClicked(cell: TextView) {
        val bean = cell.tag as? DateBean ?: return
        if (!cell.isEnabled) {
            return
        }
        if (bean.type == 1) {
            selected = bean.solar.copyOf()
            render()
        }
        singleChooseListener?.onSingleChoose(cell, bean)
    }

    private fun parse(date: String): IntArray =
        date.split(".").filter { it.isNotBlank() }.map { it.trim().toInt() }.toIntArray()

    private fun monthIndex(year: Int, month: Int): Int = year * 12 + (month - 1)

    private fun dayKey(year: Int, month: Int, day: Int): Int = year * 10000 + month * 100 + day

    private fun daysInMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    private companion object {
        const val ROWS = 6
        const val COLUMNS = 7
        const val COLOR_TEXT = 0xFF333333.toInt()
        const val COLOR_TODAY = 0xFF1E88E5.toInt()
        const val COLOR_SELECTED = 0xFFFF8F00.toInt()
        const val COLOR_OTHER_MONTH = 0xFFAAAAAA.toInt()
        const val COLOR_DISABLED = 0xFFDDDDDD.toInt()
    }
}
