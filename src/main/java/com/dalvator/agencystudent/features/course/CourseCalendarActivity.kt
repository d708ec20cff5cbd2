package com.dalvator.agencystudent.features.course

import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.common.core.base.BaseFragment

class CourseCalendarActivity:StudentBaseActivity() {
    /**
     * This activity only hosts the calendar fragment, and it asks the base activity for immersive
     * display.
     */
    override fun fragment(): BaseFragment = CourseCalendarFragment.newInstance()

    override fun enableRequestImmerse(): Boolean = true
}
