/*
 * Holds width, height and attach height as strings and flattens them into a Parcel and back.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class LiveAttrEntity(
    var width: String,
    var height: String,
    var attach_height: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(this.width)
        parcel.writeString(this.height)
        parcel.writeString(this.attach_height)
    }

    companion object CREATOR : Parcelable.Creator<LiveAttrEntity> {
        /**
         * Reads the strings in the order writeToParcel wrote them; adding or reordering a field on
         * one side only shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel): LiveAttrEntity {
            return LiveAttrEntity(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<LiveAttrEntity?> {
            return arrayOfNulls(size)
        }
    }
}
