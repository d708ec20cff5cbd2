/*
 * Holds the parameters for entering a live course; Gson fills the fields from JSON, with annotated
 * fields mapped from snake_case keys. The object travels between Android components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Nullable objects and the nullable Int carry a 1/0 presence flag first, and lists carry
 * their size first. Two helpers expose the high-price check and a status bar title.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.common.extensions.getStringExt

/**
 *@描述 播放课程的参数
 */
data class LiveCourseRequestEntity(
    var course_id: String,//	课程ID
    var course_schedule_id: String,//	课程ID
    var course_time: String,//	课程时间（时间戳）
    var course_category_type: Int,//	课程品类ID
    var course_content: String,//	课程标题
    var substitute_teacher_id: String,//	课程替换老师ID
    var unit_price: String,
    var rating: String, //	课程难度
    @SerializedName("price_per_hour")
    var pricePerHour: String?, //人民币价格
    @SerializedName("high_price")
    var highPrice: Int?, // 高价问题咨询 1是 0否
    var participants: MutableList<ParticipantsEntity>,
    @SerializedName("course_materials")
    var materials: MutableList<MaterialsEntity>?,
    var live_mode: Int,
    var agora_app_id: String,
    var dynamic_key: String,
    var signaling_token: String,
    var rtm_token: String,
    var bystander_size: Int = 0, //	旁观数量
    var bystander_entered: Int = 0,// 是否已进入课堂
    var current_size: Int = 0, //	已进入课堂人数
    var pay_for_communication: String = "0", //	是否允许打赏
    var teaching_method: String = "1", //	接课方式 1 - 学生｜ 2 - 引导者
    var time_available: Int = 0, //答疑时长
    var coin_available: String = "0.0", //答疑罐罐
    var bonus_coin_available: String = "0.0",
    var teacher_time_available: Int = 0, //老师时间
    var course: CourseData?,
    var popup_id: String?,//	系统消息ID
    var popup_msg: String?,
    var type: String?,
    var stream: CourseRTMPBean?,
    @SerializedName("price_type")
    var priceType: Int,
    var rtm: String?,
    var lecture_teacher: LectureEntity //系列课专家老师
) :
    Parcelable {
    // Rebuilds an instance from the stream written by writeToParcel, in the same order. A field
    // added to one side must be added at the same position in the other. Non-null String fields
    // use !!, so a null read there throws.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.run { if (readInt() != 0) readInt() else null },
        // 数量后紧跟各元素，无逐项空标记
        parcel.run { MutableList(readInt()) { parcelableCreator<ParticipantsEntity>().createFromParcel(this) } },
        parcel.run {
            // Reads the presence flag first, then the size. For example, null was written as a
            // single 0, and a two-item list as 1, 2 followed by both items.
            if (readInt() != 0)
                MutableList(readInt()) { MaterialsEntity.CREATOR.createFromParcel(this) }
            else
                null
        },
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.run { if (readInt() != 0) parcelableCreator<CourseData>().createFromParcel(this) else null },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.run { if (readInt() != 0) CourseRTMPBean.CREATOR.createFromParcel(this) else null },
        parcel.readInt(),
        parcel.readString(),
        parcelableCreator<LectureEntity>().createFromParcel(parcel)
    ) {

    }

    // Only an exact 1 counts; 0 and null both give false.
    fun isHighContactPriceCourse(): Boolean {
        return highPrice == 1
    }

    // Returns false for every instance, whatever the fields hold.
    fun isWebCourse(): Boolean {
        return false
    }

    // Rebuilt on each access from the app name string resource, " / " and course_content. For
    // example, course_content "Math" gives "<app name> / Math".
    val liveClassStatusBarTitle: String get() {
        return StudentApplication.appContext.getStringExt(R.string.app_name) + " / $course_content"
    }

    // The write order here defines the layout that the Parcel constructor reads back.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(course_id)
        parcel.writeString(course_schedule_id)
        parcel.writeString(course_time)
        parcel.writeInt(course_category_type)
        parcel.writeString(course_content)
        parcel.writeString(substitute_teacher_id)
        parcel.writeString(unit_price)
        parcel.writeString(rating)
        // No presence flag here, since writeString and readString carry null for nullable strings
        // themselves.
        parcel.writeString(pricePerHour)
        // Writes 1 then the value when present, for example 1, 1 for highPrice 1. A null writes
        // only 0.
        highPrice?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // The size comes first so the reader knows how many participants to create. Each element
        // is written with flags 0.
        parcel.writeInt(participants.size)
        participants.forEach {
            it.writeToParcel(parcel, 0)
        }
        // Same flag scheme as highPrice, followed by the size and the items.
        materials?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { materials ->
                materials.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        parcel.writeInt(live_mode)
        parcel.writeString(agora_app_id)
        parcel.writeString(dynamic_key)
        parcel.writeString(signaling_token)
        parcel.writeString(rtm_token)
        parcel.writeInt(bystander_size)
        parcel.writeInt(bystander_entered)
        parcel.writeInt(current_size)
        parcel.writeString(pay_for_communication)
        parcel.writeString(teaching_method)
        parcel.writeInt(time_available)
        parcel.writeString(coin_available)
        parcel.writeString(bonus_coin_available)
        parcel.writeInt(teacher_time_available)
        // A present course writes 1 and then its own fields; null writes only 0.
        course?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(popup_id)
        parcel.writeString(popup_msg)
        parcel.writeString(type)
        // Same presence-flag scheme as course.
        stream?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(priceType)
        parcel.writeString(rtm)
        // Written last and with no flag, because lecture_teacher is non-null; the reader creates
        // it directly from the remaining data.
        lecture_teacher.writeToParcel(parcel, 0)
    }

    // Returning 0 declares no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this object by the name CREATOR to rebuild instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<LiveCourseRequestEntity> {
        override fun createFromParcel(parcel: Parcel): LiveCourseRequestEntity {
            return LiveCourseRequestEntity(parcel)
        }

        /**
         * Gives an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<LiveCourseRequestEntity?> {
            return arrayOfNulls(size)
        }
    }


}
