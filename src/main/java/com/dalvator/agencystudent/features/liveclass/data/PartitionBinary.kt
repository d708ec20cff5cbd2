/*
 * Describes one fragment of an RTM payload and carries it between Android components as a
 * Parcelable. The six constructor fields are written and read in the same fixed order. The
 * timestamp field stays outside the parcel and outside data-class equality, so it is 0 on the
 * receiving side.
 */
package com.dalvator.agencystudent.features.liveclass.data

import android.os.Parcel
import android.os.Parcelable

import com.dalvator.teacher.utils.DomainManager

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * RTM 分片数据
 */
data class PartitionBinary(
    val partitionFormat: Int,
    val serverURL: String,
    val partitionIndex: Int,
    val partitionTotal: Int,
    val partitionBody: String,
    val partitionMD: String?
) : Parcelable {

    /**
     * 接收到数据的时间
     */
    var timestamp: Long = 0

    /**
     * 是否为单分片
     */
    fun single(): Boolean {
        return partitionTotal == 1
    }

    /**
     * 获取客户端真实请求地址
     */
    fun resourceRealUrl(): String {
        // A URL that OkHttp cannot parse is returned unchanged.
        val httpUrl = serverURL.toHttpUrlOrNull() ?: return serverURL
        if (DomainManager.shouldReplaceDomainToIp(httpUrl.host)) {
            // Any exception while getting the default domain or rebuilding the URL, such as an
            // invalid host, falls back to the original serverURL.
            try {
                val ip = DomainManager.getDefaultDomain()
                //将ip替换为域名
                return httpUrl.newBuilder().host(ip).build().toString()
            } catch (ignore: Exception) {

            }
        }
        return serverURL
    }

    /**
     * Reads must follow the order used in writeToParcel. serverURL and partitionBody are asserted
     * non-null, while partitionMD may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(partitionFormat)
        parcel.writeString(serverURL)
        parcel.writeInt(partitionIndex)
        parcel.writeInt(partitionTotal)
        parcel.writeString(partitionBody)
        parcel.writeString(partitionMD)
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android runtime looks up the static CREATOR field, which a companion object named
     * CREATOR supplies.
     */
    companion object CREATOR : Parcelable.Creator<PartitionBinary> {
        override fun createFromParcel(parcel: Parcel): PartitionBinary {
            return PartitionBinary(parcel)
        }

        override fun newArray(size: Int): Array<PartitionBinary?> {
            return arrayOfNulls(size)
        }
    }
}
