/*
 * Describes one file record that Gson fills from snake_case keys, can be flattened into an Android
 * Parcel and rebuilt, and shows up as item type 1000 in a multi-item list. writeToParcel and
 * CREATOR must stay in step: the reader takes the same six strings, then a presence flag plus body
 * for attribute, then a presence flag plus value for isSelect, in that order.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

data class FileBaseBean(
        @SerializedName("file_id")
        var fileId : String = "",
        @SerializedName("file_name")
        var fileName : String? = "",
        @SerializedName("file_url")
        var fileUrl : String? = "",
        @SerializedName("file_md5")
        var fileMd5 : String? = "",
        @SerializedName("file_size")
        var fileSize : String? = "",
        @SerializedName("file_type")
        var fileType : String? = "",//文件类型（1:JPG 2:PNG 3:GIF 4:BMP 21:MP4 22:AVI 23:MOV 24:TS 25:WEBM 26:MMKV 41:MP3 61:ZIP 62:TXT 63:PDF 64:PPTX 65:PPT 66:DOCX 67:DOC）
        @SerializedName("attribute")
        var attribute: Attribute? = null,
        var isSelect : Boolean? = false
) : Parcelable, MultiItemEntity {

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<FileBaseBean> = object : Parcelable.Creator<FileBaseBean> {
            // Reads in the exact write order; a 0 flag yields null, so isSelect written as false
            // (1 then 0) comes back false, while null (a lone 0) stays null.
            override fun createFromParcel(parcel : Parcel) = FileBaseBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if(parcel.readInt() == 0) null else parcelableCreator<Attribute>().createFromParcel(parcel),
                    if(parcel.readInt() != 0) parcel.readInt() != 0 else null
            )

            override fun newArray(size : Int) : Array<FileBaseBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Every instance reports 1000, so all of these share one view type.
     */
    override fun getItemType(): Int {
        return 1000
    }

    override fun describeContents() = 0


    override fun writeToParcel(parcel : Parcel, flags: Int) {
        parcel.writeString(fileId)
        parcel.writeString(fileName)
        parcel.writeString(fileUrl)
        parcel.writeString(fileMd5)
        parcel.writeString(fileSize)
        parcel.writeString(fileType)
        if(attribute != null) {
            parcel.writeInt(1)
            attribute?.writeToParcel(parcel, 0)
        }
        else {
            parcel.writeInt(0)
        }
        if(isSelect != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(isSelect == true) 1 else 0)
        }
        else {
            parcel.writeInt(0)
        }
    }

    fun isImgFile(): Boolean {
        // Elvis binds tighter than in, so a null or non-numeric fileType becomes 0 and fails; "3"
        // gives true.
        return fileType?.toIntOrNull() ?: 0 in 1..19
    }

    fun isVideoFile(): Boolean {
        // Same rule over 20..39: "21" counts as video, "41" does not.
        return fileType?.toIntOrNull() ?: 0 in 20..39;
    }
}
