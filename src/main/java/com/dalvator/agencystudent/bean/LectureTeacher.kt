/*
 * Carries one teacher's id, nickname, image and region as a Parcelable; CREATOR rebuilds it
 * through the secondary constructor from a parcel.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class LectureTeacher(
    var user_id: String,
    var user_nick_name: String?,
    var image_file_url: String?,
    val image_file_addr: String?,
    var region_user_name: String?
) : Parcelable {
    /**
     * Reads the five strings in the order writeToParcel writes them; user_id is asserted non-null,
     * so a null there throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * This write order must match the constructor's read order, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeString(user_nick_name)
        parcel.writeString(image_file_url)
        parcel.writeString(image_file_addr)
        parcel.writeString(region_user_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LectureTeacher> {
        override fun createFromParcel(parcel: Parcel): LectureTeacher {
            return LectureTeacher(parcel)
        }

        override fun newArray(size: Int): Array<LectureTeacher?> {
            return arrayOfNulls(size)
        }
    }
}
