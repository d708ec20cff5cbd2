/*
 * Parcelable record of a course id, series flag and lesson count, all kept as strings.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseDataBean(
    val course_id: String, // 课程id
    val is_series: String, // 是否系列课程
    val number_of_course_schedules: String // 系列课程的课时数
) : Parcelable
