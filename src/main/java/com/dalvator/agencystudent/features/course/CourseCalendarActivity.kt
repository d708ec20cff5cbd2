/*
 * Registers an ARouter route at the course calendar path for an activity whose content is a new
 * CourseCalendarFragment, and returns true from enableRequestImmerse to opt into the base class's
 * immerse request.
 */
package com.dalvator.agencystudent.features.course

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.common.core.base.BaseFragment

@Route(path = NavigatorProtocol.COURSE_CALENDAR_PAGE)
class CourseCalendarActivity:StudentBaseActivity() {
    override fun fragment(): BaseFragment = CourseCalendarFragment.newInstance()

    override fun enableRequestImmerse(): Boolean = true
}
