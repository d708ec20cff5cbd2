/*
 * Signs in, opens the home screen and checks that today's list shows the seed student's five
 * classes. It waits for the list to fill first, because rows arrive after loading.
 */
package com.dalvator.agencystudent.features.course

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Today's classes: the first tab of the home screen the login screen opens. */
@Config(qualifiers = "h2000dp")
class ScheduleCourseFragmentTest : AppTest() {

    @Test
    fun theHomeScreenListsTodaysClasses() {
        val login = signIn()
        Navigator.showMainActivity(login)
        val main = nextScreen<Activity>()
        val list = main.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Only rows laid out as children are read, and rows without a name view are skipped.
        fun names() = (0 until list.childCount)
            .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.courseNameTextView)?.text?.toString() }.toSet()
        waitFor { names().isNotEmpty() }
        assertEquals(setOf("第5讲 小数的加减", "第3讲 分数的意义", "浮力小实验", "Lesson 5 Animals", "第6讲 分数应用题"), names())
    }
}
