/*
 * One school, given by id and name, that can be shown in a multi-item list adapter and passed
 * through Parcels.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class SchoolRequestEntity(var school_id: Int, var school_name: String) : MultiItemEntity,
    Parcelable {
    /**
     * Every school reports view type 0, so all of them share one item layout.
     */
    override fun getItemType(): Int
        = 0


    /**
     * The id is written before the name; createFromParcel must read in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(school_id)
        parcel.writeString(school_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SchoolRequestEntity> {
        override fun createFromParcel(parcel: Parcel): SchoolRequestEntity {
            // Reads the id, then the name; the !! throws if the name read back is null.
            return SchoolRequestEntity(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SchoolRequestEntity?> {
            return arrayOfNulls(size)
        }
    }

}
