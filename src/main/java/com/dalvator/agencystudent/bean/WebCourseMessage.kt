/*
 * Holds one course chat message with body, sender, timestamps and read state, and carries it
 * between Android components as a Parcelable. writeToParcel and CREATOR must keep the same field
 * order.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class WebCourseMessage(var body:String = "",var user_id:Long = 0L,var microtime:Long = 0L,var mAlreadyRead:Boolean = false,var mIndexStamp:Long = 0L
                            ,var mReceivingTimeStamp:Long = 0L,var mFromUserName:String = ""):Parcelable {

    companion object{
        @JvmField
        val CREATOR = object : Parcelable.Creator<WebCourseMessage> {
            // Arguments follow constructor order, which matches the write order in writeToParcel.
            override fun createFromParcel(parcel: Parcel) = WebCourseMessage(parcel.readString(), parcel.readLong(),
                    parcel.readLong(), parcel.readInt() != 0, parcel.readLong(), parcel.readLong(), parcel.readString())
            override fun newArray(size: Int): Array<WebCourseMessage?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(body)
            writeLong(user_id)
            writeLong(microtime)
            // The read flag travels as 1 or 0; createFromParcel treats any non-zero int as true.
            writeInt(if (mAlreadyRead) 1 else 0)
            writeLong(mIndexStamp)
            writeLong(mReceivingTimeStamp)
            writeString(mFromUserName)
        }
    }


}
