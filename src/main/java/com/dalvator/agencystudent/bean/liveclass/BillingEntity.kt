/*
 * Carries one user's billing inputs for a scheduled course session: a start and end time, an
 * available balance and an hourly price field. It flattens these into an Android Parcel and
 * rebuilds them from one.
 */
package com.dalvator.agencystudent.bean.liveclass

import android.os.Parcel
import android.os.Parcelable

data class BillingEntity(
    var userId: String,
    var startTime:Long,
    var endTime:Long,
    var courseScheduleId:String,
    var available_balance:Int,  // 账户余额
    var live_price_fen_per_hour:Int   // 课程价格
):Parcelable{
    companion object CREATOR : Parcelable.Creator<BillingEntity> {
        override fun createFromParcel(parcel: Parcel): BillingEntity {
            // Reads the fields in exactly the order writeToParcel writes them (string, two longs,
            // string, two ints). Changing either order silently shifts values into the wrong
            // fields, and a null string throws here through !!.
            return BillingEntity(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<BillingEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.apply {
            writeString(userId)
            writeLong(startTime)
            writeLong(endTime)
            writeString(courseScheduleId)
            writeInt(available_balance)
            writeInt(live_price_fen_per_hour)
        }
    }

}
