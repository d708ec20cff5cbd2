/*
 * Holds an id, url, judge value (default -1) and tip flag as a multi-type list row of view type 0,
 * and can be written to and rebuilt from a Parcel.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class HomeworkItem(var id: String, var url: String, var judge: Int = -1, var needTip: Boolean = false) :
    MultiItemEntity, Parcelable {
    override fun getItemType(): Int {
        return 0
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the reads in createFromParcel, and the Boolean is stored as the
     * Int 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeInt(judge)
        parcel.writeInt(if (needTip) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<HomeworkItem> {
        override fun createFromParcel(parcel: Parcel): HomeworkItem {
            return HomeworkItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<HomeworkItem?> {
            return arrayOfNulls(size)
        }
    }

}
