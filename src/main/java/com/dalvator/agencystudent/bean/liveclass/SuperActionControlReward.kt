/*
 * Carries a reward for one user as a parcelable action control. The companion object itself serves
 * as CREATOR and reads userID then rewardType, the order writeToParcel writes them in. A null
 * userID fails at the !!.
 */
package com.dalvator.agencystudent.bean.liveclass

import android.os.Parcel
import android.os.Parcelable

data class SuperActionControlReward(
    var userID: String,
    var rewardType: Int
) : SuperActionControl, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userID)
        parcel.writeInt(rewardType)
    }

    companion object CREATOR : Parcelable.Creator<SuperActionControlReward> {
        override fun createFromParcel(parcel: Parcel): SuperActionControlReward = SuperActionControlReward(
            parcel.readString()!!,
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<SuperActionControlReward?> = arrayOfNulls(size)
    }
}
