/*
 * Pairs an archive's checksum with its download URL and lets the pair pass through a Parcel as two
 * strings.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class LiveFileZip(var md5 : String, var url : String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(this.md5)
        parcel.writeString(this.url)
    }

    companion object CREATOR : Parcelable.Creator<LiveFileZip> {
        override fun createFromParcel(parcel: Parcel): LiveFileZip {
            // Reads md5 before url to match the write order; swapping either side would silently
            // swap the two values.
            return LiveFileZip(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<LiveFileZip?> {
            return arrayOfNulls(size)
        }
    }

}
