/*
 * Holds a nullable list of ping address strings and carries it through Android Parcels; the list
 * is written and rebuilt as a string list, so order is kept and a null list comes back null.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class RemoteNetWorkConfig(var pingAddresses: List<String>?) : Parcelable {


    /**
     * Returns false both when the list is null and when it is empty.
     */
    fun isPingAddressValid(): Boolean {
        return !pingAddresses.isNullOrEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(pingAddresses)
    }

    companion object CREATOR : Parcelable.Creator<RemoteNetWorkConfig> {
        override fun createFromParcel(parcel: Parcel): RemoteNetWorkConfig {
            return RemoteNetWorkConfig(parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<RemoteNetWorkConfig?> {
            return arrayOfNulls(size)
        }
    }

}
