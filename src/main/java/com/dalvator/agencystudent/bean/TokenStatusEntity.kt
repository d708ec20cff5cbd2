/*
 * Holds a token and its valid_duration text, both empty by default, and can be sent as a
 * Parcelable or through Java Serializable.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class TokenStatusEntity(
    var token: String="",
    var valid_duration: String=""
) : Parcelable, Serializable {
    /**
     * Reads the two strings in the order writeToParcel writes them; the non-null assertions throw
     * on a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(valid_duration)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TokenStatusEntity> {
        override fun createFromParcel(parcel: Parcel): TokenStatusEntity {
            return TokenStatusEntity(parcel)
        }

        override fun newArray(size: Int): Array<TokenStatusEntity?> {
            return arrayOfNulls(size)
        }
    }
}
