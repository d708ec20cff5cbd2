/*
 * Carries six teacher profile strings and parcels them as six strings in declaration order. The
 * Parcel constructor reads them back in that same order, so reordering either side shifts every
 * field.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class TeacherInfo(
    val user_profile: String,
    val user_nick_name: String,
    val description: String,
    val user_contacts: String,
    val user_id: String,
    val homepage_url: String
) : Parcelable {
    /**
     * Each read uses a non-null assertion, so a null string in the parcel throws instead of
     * becoming an empty field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_profile)
        parcel.writeString(user_nick_name)
        parcel.writeString(description)
        parcel.writeString(user_contacts)
        parcel.writeString(user_id)
        parcel.writeString(homepage_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeacherInfo> {
        override fun createFromParcel(parcel: Parcel): TeacherInfo {
            return TeacherInfo(parcel)
        }

        override fun newArray(size: Int): Array<TeacherInfo?> {
            return arrayOfNulls(size)
        }
    }
}
