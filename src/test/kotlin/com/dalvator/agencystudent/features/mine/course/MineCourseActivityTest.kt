/*
 * Checks that the my-courses screen has three tabs and that each tab's page lists exactly the
 * courses of its status. names finds the fragment whose arguments carry the tab's type, then reads
 * the course names from the rows it has laid out. The tall h2000dp screen lets every seed course
 * be laid out at once, so reading only attached rows still sees the whole list.
 */
package com.dalvator.agencystudent.features.mine.course

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h2000dp")
class MineCourseActivityTest : AppTest() {

    /** The course names the tab of this type lists. */
    private fun names(screen: Activity, type: Int): Set<String> {
        // Pages are told apart by their TYPE_KEY argument, not by their position among the
        // fragments.
        val page = (screen as FragmentActivity).supportFragmentManager.fragments
            .firstOrNull { it.arguments?.getInt(MineCourseFragment.TYPE_KEY) == type }
        // A page that is not created yet, or has no view, gives an empty set, which the waits
        // below read as not loaded.
        val list = page?.view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptySet()
        // Only rows laid out on screen are read, not the adapter's data.
        return (0 until list.childCount)
            .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.courseNameTextView)?.text?.toString() }.toSet()
    }

    @Test
    fun eachTabListsTheCoursesOfItsStatus() {
        val login = signIn()
        Navigator.showMineCourseActivity(login)
        val screen = nextScreen<Activity>()
        val tabs = screen.findViewById<TabLayout>(R.id.mTabLayout)
        assertEquals(listOf("全部", "已结课", "待上课"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val finished = setOf("第2讲 认识分数", "Lesson 4 Colours", "第1讲 分数的由来")
        val upcoming = setOf(
            "第3讲 分数的意义", "Lesson 5 Animals", "浮力小实验", "第5讲 小数的加减", "第6讲 分数应用题", "第4讲 分数的大小",
            "Lesson 6 Food"
        )
        // The all tab must hold the union of the two sets: 3 finished plus 7 upcoming gives 10
        // names.
        waitFor { names(screen, MineCourseFragment.TYPE_ALL).isNotEmpty() }
        assertEquals(finished + upcoming, names(screen, MineCourseFragment.TYPE_ALL))
        tabs.getTabAt(1)!!.select()
        waitFor { names(screen, MineCourseFragment.TYPE_FINISHED).isNotEmpty() }
        assertEquals(finished, names(screen, MineCourseFragment.TYPE_FINISHED))
        tabs.getTabAt(2)!!.select()
        waitFor { names(screen, MineCourseFragment.TYPE_FUTURE).isNotEmpty() }
        assertEquals(upcoming, names(screen, MineCourseFragment.TYPE_FUTURE))
    }
}
