package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code; all four fields are non-null, unlike Course.
 */
@Parcelize
data class CourseData(
    var course_id: String, //	课程id
    var course_name: String, //	课程名称
    var grade_name: String, //   年级名称	课程所属年级
    var subject_name: String //  学科名称	课程学科
): Parcelable
