/*
 * Holds a user's id, nickname and image_file_addr string. Gson maps the JSON keys to the fields,
 * and the class can be copied through a Parcel as three strings in a fixed order.
 */
package com.dalvator.agencystudent.bean.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FeedUser(
        @SerializedName("user_id")
        var user_id: String?,
        @SerializedName("user_nick_name")
        var userNickName: String?,
        @SerializedName("image_file_addr")
        var imageFileAddr:String?
):Parcelable{
    /**
     * Reads the three strings in the order writeToParcel writes them: user_id, userNickName, then
     * imageFileAddr. Any of them can come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(user_id)
            writeString(userNickName)
            writeString(imageFileAddr)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedUser> {
        override fun createFromParcel(parcel: Parcel): FeedUser {
            return FeedUser(parcel)
        }

        override fun newArray(size: Int): Array<FeedUser?> {
            return arrayOfNulls(size)
        }
    }
}
