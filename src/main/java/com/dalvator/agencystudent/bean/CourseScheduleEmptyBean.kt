package com.dalvator.agencystudent.bean

/**
 * Description:开班空壳
 *
 */
data class CourseScheduleEmptyBean(val emptyTipString: String? = null) {
}
