/*
 * Carries three nullable link strings between Android components as a Parcelable, and the parcel
 * constructor reads the fields in the same order writeToParcel writes them.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class StaticUrlConfig(
    var feedbackUrl: String?,
    var privacyUrl: String?,
    var licenseUrl: String?
):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * This order must match the parcel constructor (feedback, privacy, license), or values land in
     * the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(feedbackUrl)
        parcel.writeString(privacyUrl)
        parcel.writeString(licenseUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StaticUrlConfig> {
        override fun createFromParcel(parcel: Parcel): StaticUrlConfig = StaticUrlConfig(parcel)

        override fun newArray(size: Int): Array<StaticUrlConfig?>  = arrayOfNulls(size)

    }

}
