/*
 * Pairs an optional subtitle with an optional list of strings and makes the pair Parcelable, so it
 * can travel inside a Bundle or Intent.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class Item(var subTitle: String?, var subItems: List<String>?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subTitle)
        parcel.writeStringList(subItems)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Item> {
        /**
         * Reads in the same order that writeToParcel wrote, first the string and then the list
         * through createStringArrayList.
         */
        override fun createFromParcel(parcel: Parcel): Item {
            return Item(
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }

}
