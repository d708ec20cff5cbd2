/*
 * Holds the state of an online work item as a parcelable action control and turns it into a Parcel
 * and back. writeToParcel and CREATOR must use the same field order. Each nullable Int is written
 * as a flag, and the value follows only when the flag is 1.
 */
package com.dalvator.agencystudent.bean.liveclass

import android.os.Parcel
import android.os.Parcelable

data class SuperActionControlOnlineWork(
    var onlineState: ONLINEWORK,
    var onlineWorkID: String,
    var materialID: String? = null,
    var presentingPage: Int? = null,
    var judgeScore: Int? = null,
    var url: String? = null,
    var onlineRemainTime: Int = 0
) : SuperActionControl, Parcelable {


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SuperActionControlOnlineWork> {
            override fun createFromParcel(parcel: Parcel) = SuperActionControlOnlineWork(
                ONLINEWORK.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<SuperActionControlOnlineWork?> = arrayOfNulls(size)
        }


        /**
         * true maps to START and false to END, while judgeScore and url stay null and
         * onlineRemainTime stays 0.
         */
        fun newInstance(
            isOnlineWork: Boolean,
            onlineWorkID: String,
            materialID: String,
            presentingPage: Int
        ): SuperActionControlOnlineWork = SuperActionControlOnlineWork(
            if (isOnlineWork) ONLINEWORK.START else ONLINEWORK.END, onlineWorkID, materialID, presentingPage
        )
    }

    enum class ONLINEWORK {
        START,
        END,
        JUDGE,
        RELOAD,
        REDO,
        SUBMIT_SUCC,
        SUBMIT_FAIL,
        SUBMIT_LOCAL
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(onlineState.name)
        parcel.writeString(onlineWorkID)
        parcel.writeString(materialID)
        // A page of 3 writes 1 then 3, and a null page writes only 0.
        presentingPage?.run {
            parcel.writeInt(1)
            parcel.writeInt(presentingPage!!)
        } ?: parcel.writeInt(0)
        judgeScore?.run {
            parcel.writeInt(1)
            parcel.writeInt(judgeScore!!)
        } ?: parcel.writeInt(0)
        parcel.writeString(url)
        parcel.writeInt(onlineRemainTime)
    }
}
