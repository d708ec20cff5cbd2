/*
 * Holds two nullable counts, see and share, and copies them through a Parcel. Each value is
 * written after a presence flag so that null survives.
 */
package com.dalvator.agencystudent.bean.request

import android.os.Parcel
import android.os.Parcelable

data class FeedMsg(
        var see: Int?,
        var share: Int?
):Parcelable{
    /**
     * Each field is a flag and then, if the flag is non-zero, the value. For example, see = 5 and
     * share = null are written as 1, 5, 0 and read back the same.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt()!=0)  parcel.readInt() else null,
            if (parcel.readInt()!=0)  parcel.readInt() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
         if (see!=null){
            parcel.writeInt(1)
            parcel.writeInt(see!!)
        }else{
            parcel.writeInt(0)
        }
        if (share!=null){
            parcel.writeInt(1)
            parcel.writeInt(share!!)
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedMsg> {
        override fun createFromParcel(parcel: Parcel): FeedMsg {
            return FeedMsg(parcel)
        }

        override fun newArray(size: Int): Array<FeedMsg?> {
            return arrayOfNulls(size)
        }
    }
}
