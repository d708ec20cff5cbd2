/*
 * Carries a course schedule's ID and content text as a Parcelable; writeToParcel writes the ID and
 * then the content, and the parcel constructor reads them back in that order.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseScheduleSimple(
        val course_schedule_id: String,
        val course_content: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(course_schedule_id)
        parcel.writeString(course_content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseScheduleSimple> {
        override fun createFromParcel(parcel: Parcel): CourseScheduleSimple {
            return CourseScheduleSimple(parcel)
        }

        override fun newArray(size: Int): Array<CourseScheduleSimple?> {
            return arrayOfNulls(size)
        }
    }
}
