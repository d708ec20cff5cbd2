/*
 * Describes one resource to download: its file name, source URL, local storage path, download way
 * and creation time. The bean can be passed through Parcels or Java serialization.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class ResourceDownloadBean(
    val fileName: String,
    val originUrl: String,
    val storagePath: String,
    val downloadWay: String,
    val createAt: Long = System.currentTimeMillis()

) : Parcelable, Serializable {
    /**
     * uid sits outside the constructor, so data-class equals, hashCode, copy and toString ignore
     * it. writeToParcel also skips it, so a parceled copy comes back with uid 0.
     */
    var uid: Long = 0L
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel's reads: four strings, then createAt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(originUrl)
        parcel.writeString(storagePath)
        parcel.writeString(downloadWay)
        parcel.writeLong(createAt)


    }

    companion object CREATOR : Parcelable.Creator<ResourceDownloadBean> {
        override fun createFromParcel(parcel: Parcel): ResourceDownloadBean {
            // Each !! throws if a string read back is null; the arguments follow the constructor
            // order fileName, originUrl, storagePath, downloadWay.
            return ResourceDownloadBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ResourceDownloadBean?> {
            return arrayOfNulls(size)
        }

        /**
         * The parameter order differs from the constructor: storagePath comes before originUrl
         * here and is reordered below. createAt takes the current time.
         */
        fun createBean(
            fileName: String,
            storagePath: String,
            originUrl: String,
            downloadWay: String
        ): ResourceDownloadBean {
            return ResourceDownloadBean(
                fileName,
                originUrl,
                storagePath,
                downloadWay
            )
        }
    }

}
