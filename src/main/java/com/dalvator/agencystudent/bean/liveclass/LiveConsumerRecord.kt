/*
 * Records a student's accumulated live-class time for one course schedule, one device and one
 * timestamp. It is parcelable through CREATOR and writeToParcel, which must keep the same field
 * order.
 */
package com.dalvator.agencystudent.bean.liveclass

import android.os.Parcel
import android.os.Parcelable

data class LiveConsumerRecord(
    val courseScheduleId:String,
    val studentId:String,
    val deviceId:String,
    var timeStamp:Long,
    var cumulativeTime:Long   // 累计时间
):Parcelable{

    /**
     * Builds a key-value entry; for example, ids c1, s1 and d1 with timeStamp 5 give the key
     * "c1_s1_d1_5", with cumulativeTime as the value, so records that differ only in
     * cumulativeTime share one key.
     */
    fun toPair():Pair<String,Long>{
        return Pair("${courseScheduleId}_${studentId}_${deviceId}_$timeStamp",cumulativeTime)
    }
    companion object CREATOR : Parcelable.Creator<LiveConsumerRecord> {
        override fun createFromParcel(parcel: Parcel): LiveConsumerRecord {
            return LiveConsumerRecord(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<LiveConsumerRecord?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.apply {
            writeString(courseScheduleId)
            writeString(studentId)
            writeString(deviceId)
            writeLong(timeStamp)
            writeLong(cumulativeTime)
        }
    }
}
