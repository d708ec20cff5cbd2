/*
 * Describes one segment of a partitioned binary resource: its download URL, checksum, index and
 * total count, format, receipt id and usage type. Only the seven constructor fields are exposed to
 * Gson and written to a Parcel; rawData, timestamp and fromId are excluded from both and are lost
 * when the object is parceled. resourceRealUrl swaps the URL host when DomainManager asks for it.
 */
package com.dalvator.agencystudent.features.liveclass.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.dalvator.teacher.utils.DomainManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

data class RtmBinarySegment(
    /**
     * 分片资源地址
     */
    @Expose(serialize = true, deserialize = true)
    var serverURL: String,

    /**
     * 分片数据的校验值
     */
    @Expose(serialize = true, deserialize = true)
    var partitionMD: String?,

    /**
     * 分片索引
     */
    @Expose(serialize = true, deserialize = true)
    var partitionIndex: Int,

    /**
     * 分片总数
     */
    @Expose(serialize = true, deserialize = true)
    var partitionTotal: Int,

    /**
     * 分片格式
     */
    @Expose(serialize = true, deserialize = true)
    var partitionFormat: Int,

    /**
     * 回执ID
     */
    @Expose(serialize = true, deserialize = true)
    var receiptID: Long,

    /**
     * 用途
     */
    @Expose(serialize = true, deserialize = true)
    var useageType: Int
) : Parcelable {

    /**
     * These body fields lie outside the data class constructor, so equals, hashCode, copy and
     * toString ignore them.
     */
    @Expose(serialize = false, deserialize = false)
    var rawData: ByteArray? = null

    @Expose(serialize = false, deserialize = false)
    var timestamp: Long = 0

    @Expose(serialize = false, deserialize = false)
    var fromId: String? = null

    /**
     * 分片总数 = 1，不需要合片
     */
    fun single(): Boolean = partitionTotal == 1

    /**
     * Returns serverURL unchanged when it does not parse as an HTTP(S) URL, when DomainManager
     * declines the host, or when rebuilding throws; otherwise only the host is replaced, keeping
     * scheme, port, path and query.
     */
    fun resourceRealUrl(): String {
        val url = serverURL.toHttpUrlOrNull() ?: return serverURL
        return if (DomainManager.shouldReplaceDomainToIp(url.host)) {
            try {
                url.newBuilder().host(DomainManager.getDefaultDomain()).build().toString()
            } catch (ignore: Exception) {
                serverURL
            }
        } else {
            serverURL
        }
    }


    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<RtmBinarySegment> {
            override fun createFromParcel(parcel: Parcel): RtmBinarySegment {
                // The read order must match writeToParcel exactly; serverURL is asserted non-null,
                // matching its non-null constructor type.
                return RtmBinarySegment(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<RtmBinarySegment?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serverURL)
        // partitionMD may be null; writeString accepts null and readString returns it as null.
        parcel.writeString(partitionMD)
        parcel.writeInt(partitionIndex)
        parcel.writeInt(partitionTotal)
        parcel.writeInt(partitionFormat)
        parcel.writeLong(receiptID)
        parcel.writeInt(useageType)
    }
}
