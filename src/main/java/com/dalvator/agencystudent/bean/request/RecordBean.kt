/*
 * Describes one file record parsed by Gson and passed through a Parcel, and can render its size as
 * readable text. The six strings are written and read in the same order. Attribute follows behind
 * a 1/0 presence flag and is rebuilt through parcelableCreator. getFileShowSize reads fileSize as
 * a byte count and divides it by 1024 for each unit step.
 */
package com.dalvator.agencystudent.bean.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.dalvator.agencystudent.bean.Attribute
import com.dalvator.agencystudent.bean.parcelableCreator

data class RecordBean(
    @SerializedName("file_id")
    var fileId: String? = "",
    @SerializedName("file_name")
    var fileName: String? = "",
    @SerializedName("file_url")
    var fileUrl: String? = "",
    @SerializedName("file_md5")
    var fileMd5: String? = "",
    @SerializedName("file_size")
    var fileSize: String? = "",
    @SerializedName("file_type")
    var fileType: String? = "",
    @SerializedName("attribute")
    var attribute: Attribute? = null
):Parcelable{
    /**
     * A string read back as null stays null here, because the "" defaults apply only when an
     * argument is omitted.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcelableCreator<Attribute>().createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileId)
        parcel.writeString(fileName)
        parcel.writeString(fileUrl)
        parcel.writeString(fileMd5)
        parcel.writeString(fileSize)
        parcel.writeString(fileType)
        if (attribute != null) {
            parcel.writeInt(1)
            attribute?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * fileSize holds a byte count as text; an empty or non-numeric value, including the ""
     * default, is treated like null.
     */
    fun getFileShowSize():String{
        fileSize?.toLongOrNull()?.let {
            // The test is strictly greater than 1024, so exactly 1024 bytes prints as "1024.0 B".
            // Negative counts also take the bytes branch.
            if (it.toLong().toFloat() > 1024){
                var gGetSize = it.toLong().toFloat() / 1024f
                if (gGetSize > 1024){
                    //获取MB
                    gGetSize /= 1024f
                    if (gGetSize > 1024){
                        //获取GB
                        gGetSize /= 1024f
                        // The size is past 1024 MB here, so for example 2147483648 bytes prints as
                        // "2.0 G".
                        return java.lang.String.format("%.1f",gGetSize)+" G"
                    }else{
                        return java.lang.String.format("%.1f",gGetSize)+" M"
                    }
                }else{
                    // For example, 1536 bytes gives 1536 / 1024 = 1.5, so it prints as "1.5 KB".
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma.
                    return java.lang.String.format("%.1f",gGetSize)+" KB"
                }
            }else{
                // The value goes through Float, so 500 bytes prints as "500.0 B" rather than "500
                // B".
                return "${it.toLong().toFloat()} B"
            }
        }
        // Reached when fileSize is null, empty or not a number.
        return "0 KB"
    }

    companion object CREATOR : Parcelable.Creator<RecordBean> {
        override fun createFromParcel(parcel: Parcel): RecordBean {
            return RecordBean(parcel)
        }

        override fun newArray(size: Int): Array<RecordBean?> {
            return arrayOfNulls(size)
        }
    }
}
