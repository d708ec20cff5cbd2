/*
 * Checks that the course calendar marks this month's class days for the seed student, lists
 * today's classes, and refills the list for a tapped day. otherDays builds the expected marks,
 * dayCell finds a cell through its DateBean tag, isMarked reads the drawable behind its
 * background, and rowTexts reads the laid-out rows.
 */
package com.dalvator.agencystudent.features.course

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import com.othershe.calendarview.bean.DateBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

@Config(qualifiers = "h2000dp")
class CourseCalendarActivityTest : AppTest() {

    private val today = LocalDate.now()

    /** The days of this month other than today, each with whether the seed student has a class on it. */
    private fun otherDays(): Map<Int, Boolean> {
        // Days whose offset falls in another month are dropped. For example, on the 30th of a
        // 30-day month, +1 and +3 go, leaving 23, 28 and 29.
        val classDays = listOf(-7L, -2L, -1L, 1L, 3L).map { today.plusDays(it) }
            .filter { it.month == today.month }.map { it.dayOfMonth }
        // Today is left out, so the map has lengthOfMonth - 1 entries, and each is true only on a
        // class day.
        return (1..today.lengthOfMonth()).filter { it != today.dayOfMonth }.associateWith { it in classDays }
    }

    private fun dayCell(calendar: Activity, day: Int): TextView {
        val cells = ArrayList<TextView>()
        fun collect(view: View) {
            if (view is TextView) cells.add(view) else if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(calendar.findViewById(R.id.calendarView))
        // Only cells of DateBean type 1 are searched, and solar[2] is matched with the day; first
        // throws if no cell matches.
        return cells.first { (it.tag as DateBean).type == 1 && (it.tag as DateBean).solar[2] == day }
    }

    private fun isMarked(cell: TextView) =
        cell.background != null && shadowOf(cell.background).createdFromResId == R.drawable.jin_bg_circle_calendar_has_data_normal

    private fun rowTexts(calendar: Activity, id: Int): List<String> {
        val list = calendar.findViewById<RecyclerView>(R.id.mRecyclerView)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    @Test
    fun marksTheDaysWithClassesAndListsATappedDay() {
        val login = signIn()
        Navigator.showCourseCalendarActivity(login)
        val calendar = nextScreen<Activity>()
        // Marks appear only after loading, so this waits for one class day to be marked before
        // comparing every day.
        waitFor { otherDays().any { (day, hasClass) -> hasClass && isMarked(dayCell(calendar, day)) } }
        assertEquals(otherDays(), otherDays().mapValues { (day, _) -> isMarked(dayCell(calendar, day)) })
        assertEquals(
            setOf("第5讲 小数的加减", "第3讲 分数的意义", "浮力小实验", "Lesson 5 Animals", "第6讲 分数应用题"),
            rowTexts(calendar, R.id.courseNameTextView).toSet()
        )

        // On the last day of a month tomorrow is not shown, so yesterday (offset -1) is tapped
        // with its own title.
        val (classDay, title) = today.plusDays(1).let {
            if (it.month == today.month) it.dayOfMonth to "第4讲 分数的大小" else today.dayOfMonth - 1 to "第2讲 认识分数"
        }
        dayCell(calendar, classDay).performClick()
        waitFor { rowTexts(calendar, R.id.courseNameTextView) == listOf(title) }

        // This taps the first day without a class, whose list then holds only the no-course tip
        // row.
        dayCell(calendar, otherDays().entries.first { !it.value }.key).performClick()
        waitFor { rowTexts(calendar, R.id.tipTextView) == listOf(app.getString(R.string.no_course_prompt)) }
    }
}
