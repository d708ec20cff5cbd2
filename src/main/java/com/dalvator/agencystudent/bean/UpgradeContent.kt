/*
 * Holds the title, text, download page, APK link and size shown for one upgrade, flattened to a
 * Parcel as five nullable strings.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class UpgradeContent(
    var title: String?,
    var content: String?,
    var downloadPageUrl: String?,
    var apkUrl: String?,
    var packageSize: String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<UpgradeContent> {
        /**
         * A Parcel is read by position, so this order must match writeToParcel exactly; swapping
         * two reads would silently move values between fields.
         */
        override fun createFromParcel(parcel: Parcel): UpgradeContent {
            return UpgradeContent(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UpgradeContent?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null strings are written as-is and come back as null through readString.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(downloadPageUrl)
        dest.writeString(apkUrl)
        dest.writeString(packageSize)
    }
}
