/*
 * Holds one course session's live-stream state as seven strings and passes it between Android
 * components as a Parcelable. The status checks compare against fixed string codes, so any other
 * value, such as "3" or "", gives false. Parceling is positional: writeToParcel and
 * Creator.createFromParcel must list the fields in the same order.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseRTMPBean(
    //课程时间状态 2=可播放,4=结束
    var course_schedule_status: String,
    //课开始时间
    var seconds_to_start: String,
    //课实时流
    var stream: String,
    //视频横向宽
    var width: String,
    //视频纵向宽
    var height: String,
    //老师是否在线 1=是
    var online: String,
    //课持续时间
    var duration: String
) : Parcelable {

    fun isCanPlay():Boolean{
        return course_schedule_status=="2"
    }

    fun isFinish():Boolean{
        return course_schedule_status=="4"
    }

    fun isTeacherOnline():Boolean{
        return online=="1"
    }

    class Creator : Parcelable.Creator<CourseRTMPBean> {
        override fun createFromParcel(parcel: Parcel): CourseRTMPBean {
            // Reads the strings in the order writeToParcel wrote them; swapping two lines would
            // silently put width into stream, for example.
            return CourseRTMPBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CourseRTMPBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which Android looks up by that name
         * when rebuilding the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CourseRTMPBean> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(course_schedule_status)
        parcel.writeString(seconds_to_start)
        parcel.writeString(stream)
        parcel.writeString(width)
        parcel.writeString(height)
        parcel.writeString(online)
        parcel.writeString(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

}
