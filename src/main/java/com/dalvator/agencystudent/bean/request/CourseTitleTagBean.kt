/*
 * Holds a tag's text and colour strings, both defaulting to empty, and copies them through an
 * Android Parcel. The Parcel constructor that CREATOR calls reads the fields back in the order
 * writeToParcel wrote them.
 */
package com.dalvator.agencystudent.bean.request

import android.os.Parcel
import android.os.Parcelable

data class CourseTitleTagBean(
        var text:String?="",
        var colour:String?=""
):Parcelable{
    /**
     * Read order must match writeToParcel, text then colour; if the two were swapped, the values
     * would land in each other's field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(colour)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseTitleTagBean> {
        override fun createFromParcel(parcel: Parcel): CourseTitleTagBean {
            return CourseTitleTagBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseTitleTagBean?> {
            return arrayOfNulls(size)
        }
    }

}
