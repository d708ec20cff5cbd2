/*
 * Callbacks for course list rows: login, entering class and playback, each given row position and
 * item.
 */
package com.dalvator.agencystudent.features.course

import com.dalvator.agencystudent.bean.ScheduleItemEntity

interface CourseProvider {

    fun handleGotoLogin()

    fun handleIntoClass(position: Int, data: ScheduleItemEntity)

    fun handlePlayback(position: Int, data: ScheduleItemEntity)

}
