/*
 * Describes one student question that can cross a Parcel or feed a multi-item list adapter as item
 * type 1. writeToParcel and createFromParcel keep the same field order: five strings, then the
 * modified flag.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class CourseQuestion(
    var student_question_id: String,
    var question_name: String,
    var course_id: String,
    var course_schedule_id: String,
    var created_at: String,
    var student_question_modified: Int = 0 // 1 标记已批改过，0标记未批改
) : Parcelable, MultiItemEntity {
    override fun getItemType(): Int {
        return 1
    }

    /**
     * True for any positive flag, so values other than 1 also count as graded.
     */
    fun materialModified(): Boolean {
        return student_question_modified > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(student_question_id)
        parcel.writeString(question_name)
        parcel.writeString(course_id)
        parcel.writeString(course_schedule_id)
        parcel.writeString(created_at)
        parcel.writeInt(student_question_modified)
    }

    companion object CREATOR : Parcelable.Creator<CourseQuestion> {
        override fun createFromParcel(parcel: Parcel): CourseQuestion {
            // Each readString is forced non-null with !!, so a null string in the parcel throws
            // NullPointerException instead of building a question.
            return CourseQuestion(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CourseQuestion?> {
            return arrayOfNulls(size)
        }
    }
}
