/*
 * An organization profile that Gson fills from the JSON keys org_name, org_icon, org_profile and
 * org_banner, and that can be passed through a Parcel. All four fields are nullable strings,
 * written and read in constructor order, so nulls survive the round trip.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrgBean constructor(
    @SerializedName("org_name") var orgName: String?,
    @SerializedName("org_icon") var orgIcon: String?,
    @SerializedName("org_profile") var orgProfile: String?,
    @SerializedName("org_banner") var orgBanner: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orgName)
        parcel.writeString(orgIcon)
        parcel.writeString(orgProfile)
        parcel.writeString(orgBanner)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrgBean> {
        /**
         * Reads must follow the write order exactly; because every field is a string, swapping two
         * lines silently swaps values instead of failing.
         */
        override fun createFromParcel(parcel: Parcel): OrgBean {
            return OrgBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrgBean?> {
            return arrayOfNulls(size)
        }
    }
}
