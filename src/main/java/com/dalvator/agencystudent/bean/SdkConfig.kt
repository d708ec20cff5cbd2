/*
 * Carries two nullable SDK setting strings and moves them through Parcels.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class SdkConfig(var buglySdk: String?, var umengSdk: String?) : Parcelable {

    /**
     * buglySdk is written before umengSdk, and createFromParcel's arguments read them back in that
     * order, because Kotlin evaluates arguments left to right. Null values come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(buglySdk)
        parcel.writeString(umengSdk)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SdkConfig> {
        override fun createFromParcel(parcel: Parcel): SdkConfig {
            return SdkConfig(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SdkConfig?> {
            return arrayOfNulls(size)
        }
    }

}
