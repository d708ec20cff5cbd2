/*
 * Holds the teacher home payload that Gson fills from the keys named in SerializedName, and passes
 * it between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * match field for field and in the same order: first the teacher info, then the schedule flag with
 * its count and items, then the feed flag and the feed list. CREATOR rebuilds instances through
 * that constructor.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dalvator.agencystudent.bean.request.FeedListBean

data class TeacherHomeBean (
    @SerializedName("lecturer_user_info")
    val userInfo: TeacherInfo,
    @SerializedName("course_schedules")
    val courseSchedules: List<ScheduleItemEntity>?,
    @SerializedName("user_feeds")
    var userFeeds: FeedListBean? = null
): Parcelable{

    // Each nullable part is preceded by a 1/0 presence flag; the list also carries its size
    constructor(parcel: Parcel) : this(
        TeacherInfo(parcel),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            // The list is sized from the count in the parcel. For example, flag 1 followed by size
            // 2 reads two entities back, in the order they were written.
            val list = ArrayList<ScheduleItemEntity>(size)
            repeat(size) {
                list.add(ScheduleItemEntity.CREATOR.createFromParcel(parcel))
            }
            list
        } else {
            null
        },
        if (parcel.readInt() != 0) FeedListBean.CREATOR.createFromParcel(parcel) else null
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The teacher info has no presence flag, so it must be non-null and written first;
        // TeacherInfo(parcel) reads it back directly.
        userInfo.writeToParcel(parcel, 0)
        val schedules = courseSchedules
        if (schedules != null) {
            parcel.writeInt(1)
            parcel.writeInt(schedules.size)
            for (entity in schedules) {
                entity.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // userFeeds is a var, so it is copied to a local first; this allows the smart cast and
        // writes the same value that was checked.
        val feeds = userFeeds
        if (feeds != null) {
            parcel.writeInt(1)
            feeds.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TeacherHomeBean> {
        override fun createFromParcel(parcel: Parcel): TeacherHomeBean {
            return TeacherHomeBean(parcel)
        }

        override fun newArray(size: Int): Array<TeacherHomeBean?> {
            return arrayOfNulls(size)
        }
    }
}
