/*
 * A course entry that a multi-type list adapter shows as item type 4, and that can be passed
 * through a Parcel. writeToParcel and CREATOR.createFromParcel must keep the same order: four
 * strings, four ints, the nullable bystander, then the tag count and each flagged tag. Changing
 * one side alone misaligns every later read.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.dalvator.agencystudent.bean.request.CourseTitleTagBean

data class OrderMoreCourseInfo constructor(
    var course_schedule_id: String,
    var course_content: String,
    var course_time: String,
    var course_end_time: String,
    var valid: Int,
    var free: Int,
    var purchased: Int,
    var is_in: Int,
    var bystander: String?,
    @SerializedName("tag_list") val tags: List<CourseTitleTagBean?>
) : MultiItemEntity, Parcelable {
    override fun getItemType(): Int = 4

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(course_schedule_id)
        parcel.writeString(course_content)
        parcel.writeString(course_time)
        parcel.writeString(course_end_time)
        parcel.writeInt(valid)
        parcel.writeInt(free)
        parcel.writeInt(purchased)
        parcel.writeInt(is_in)
        parcel.writeString(bystander)
        // The count tells the reader how many entries to rebuild, so an empty list writes just 0.
        parcel.writeInt(tags.size)
        // each tag is preceded by a presence flag: 1 = present, 0 = null
        tags.forEach {
            if (null != it) {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderMoreCourseInfo> {
        override fun createFromParcel(parcel: Parcel): OrderMoreCourseInfo {
            return OrderMoreCourseInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                MutableList(parcel.readInt()) {
                    // MutableList runs this block once per index, in order, and each call consumes
                    // a flag and, if the flag is non-zero, a tag. A count of 2 with flags 1 and 0
                    // gives [tag, null].
                    if (parcel.readInt() != 0)
                        CourseTitleTagBean.CREATOR.createFromParcel(parcel) as CourseTitleTagBean
                    else
                        null
                }
            )
        }

        override fun newArray(size: Int): Array<OrderMoreCourseInfo?> {
            return arrayOfNulls(size)
        }
    }

}
