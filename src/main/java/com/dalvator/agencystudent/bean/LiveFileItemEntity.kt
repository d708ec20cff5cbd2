/*
 * Describes a live file with its URL, checksum, size, type and nested size attributes, and
 * flattens it into one Parcel as five strings followed by the attribute block.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Description:文件实体
 */

data class LiveFileItemEntity(
    val file_id: String, var file_url: String, val file_md5: String, val file_size: String,
    val file_type: String, val attribute: LiveAttrEntity
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(this.file_id)
        parcel.writeString(this.file_url)
        parcel.writeString(this.file_md5)
        parcel.writeString(this.file_size)
        parcel.writeString(this.file_type)
        // Writes the attributes inline with flags 0 rather than through writeParcelable, so no
        // type marker is stored and the reader must call LiveAttrEntity.createFromParcel directly.
        attribute.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<LiveFileItemEntity> {
        /**
         * Reads the five strings in write order and then the attributes last; any change to the
         * order in writeToParcel must be mirrored here or values land in the wrong fields.
         */
        override fun createFromParcel(parcel: Parcel): LiveFileItemEntity {
            return LiveFileItemEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                LiveAttrEntity.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LiveFileItemEntity?> {
            return arrayOfNulls(size)
        }
    }
}
