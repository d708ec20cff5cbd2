/*
 * Carries a grade id and name between Android components as a Parcelable; either field may be
 * null.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class Grade(
    var gradeId: String?,
    var gradeName: String?
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gradeId)
        parcel.writeString(gradeName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Grade> {
        override fun createFromParcel(parcel: Parcel): Grade {
            // Reads back in the same order writeToParcel writes, id then name; changing either
            // order alone swaps the two fields.
            return Grade(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Grade?> {
            return arrayOfNulls(size)
        }
    }
}
