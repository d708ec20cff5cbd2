/*
 * Holds a feed item's body: text, an optional course schedule and an optional video record. Gson
 * fills it from JSON using the SerializedName keys, and it can be copied through a Parcel.
 * writeToParcel and createFromParcel share one layout: the text, then a flag and the schedule,
 * then a flag and the video.
 */
package com.dalvator.agencystudent.bean.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.dalvator.agencystudent.bean.ScheduleItemEntity

data class FeedContent(
        var text: String?,
        @SerializedName("course_schedule")
        var courseSchedule: ScheduleItemEntity?,
        @SerializedName("video")
        var video: RecordBean?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<FeedContent> {
        override fun createFromParcel(parcel: Parcel): FeedContent {
            // Reads must follow the write order exactly. A flag of 0 yields null and reads nothing
            // more for that field, because the writer wrote nothing after the 0.
            return FeedContent(
                    parcel.readString(),
                    if (parcel.readInt() != 0) ScheduleItemEntity.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) RecordBean.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<FeedContent?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // Nested objects get a 1/0 flag first, since the reader has no other way to tell null from
        // present.
        if (courseSchedule != null) {
            parcel.writeInt(1)
            courseSchedule?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (video != null) {
            parcel.writeInt(1)
            video?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
