/*
 * Holds one course schedule's detail (a nested LiveCourseRequestEntity) plus the current user's
 * status fields, and answers questions about it from the raw codes the fields hold. Most getters
 * read straight through to the nested entity. The role(), isRTMPCourse() and price checks turn
 * string and int codes into booleans or a Role. checkMaterials() and checkParticipants() replace
 * the nested lists in place, so later getters see only the filtered lists. The whole object is
 * Parcelable, and the parcel constructor reads back in the same order that writeToParcel writes.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.dalvator.common.extensions.myToDouble

data class CourseScheduleDetailEntity(
        var course_schedule_detail: LiveCourseRequestEntity,
        var is_in: Int, // 1---in, 2---not in
        var state: Int,
        var state_msg: String?,
        var evaluated: String?,// 0-未评价 1-已评价
        var bystander: String? // 1-旁听 2-备课 3-有孩子陪读

) : Parcelable {
    /**
     * Reads the nested entity first through its own creator and then the five own fields, matching
     * writeToParcel's order; changing either side alone breaks the round trip.
     */
    constructor(parcel: Parcel) : this(
            LiveCourseRequestEntity.CREATOR.createFromParcel(parcel) as LiveCourseRequestEntity,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * Asserts materials with !!, so a null list throws a NullPointerException here, unlike
     * isMaterialsValid, which treats null as false.
     */
    fun getMaterials()=course_schedule_detail.materials!!
    fun getCourseName() = course_schedule_detail.course_content
    fun getCourseTime() = course_schedule_detail.course_time
    fun getCourseID() = course_schedule_detail.course_id
    fun getCourseScheduleID() = course_schedule_detail.course_schedule_id
    fun getTeacherID() = course_schedule_detail.lecture_teacher.user_id
    fun getTeacherNickName() = course_schedule_detail.lecture_teacher.user_nick_name
    fun getTeacherImageUrl() = course_schedule_detail.lecture_teacher.getTeacherImageUrl()
    fun getCourseLectureTeacher() = course_schedule_detail.lecture_teacher
    fun getAgoraAppID() = course_schedule_detail.agora_app_id
    fun getAgoraToken() = course_schedule_detail.dynamic_key
    fun getAgoraRtmToken() = course_schedule_detail.rtm_token
    /**
     * The hourly price string is turned into a per-second rate with 0.0 passed as the fallback,
     * e.g. "36" gives 36 / 3600 = 0.01 per second.
     */
    fun getCoinPreSecond(): Double = (course_schedule_detail.pricePerHour.myToDouble(0.0)) / 3600.0
    /**
     * Gives null when stream is null, through the safe call.
     */
    fun getRTMPUrl() = course_schedule_detail.stream?.stream

    /**
     * 获取课程参与人列表
     */
    fun getCourseParticipants(): List<ParticipantsEntity> {
        return course_schedule_detail.participants
    }

    /**
     * Stores a new mutable copy, so later changes to newParticipants do not reach the entity.
     */
    fun setCourseParticipants(newParticipants: List<ParticipantsEntity>) {
        course_schedule_detail.participants = newParticipants.toMutableList()
    }

    /**
     * RTMP courses pass whatever their materials are; otherwise a null or empty list gives false.
     */
    fun isMaterialsValid(): Boolean {
        //rtmp 课程不用下载课件
        if(isRTMPCourse()){
            return true
        }
        return course_schedule_detail.materials?.isNotEmpty() ?: false
    }

    /**
     * "1" maps to BYSTANDER, "2" to SUPERVISE and "3" to BYSTANDER_PARENTS; null or any other
     * value, such as "0", falls back to STUDENT.
     */
    fun role(): Role {
        return bystander?.let {
            when (bystander) {
                "1" -> Role.BYSTANDER
                "2" -> Role.SUPERVISE
                "3" -> Role.BYSTANDER_PARENTS
                else -> Role.STUDENT
            }
        }
                ?: Role.STUDENT
    }

    /**
     * Only the exact string "1" counts; null or "0" means not evaluated.
     */
    fun hasMadeEvaluation() = evaluated == "1"

    /**
     * State 1 is valid and state 2 is finished; any other state is neither.
     */
    fun isCourseStateValid() = 1 == state
    /**
     * True only when role() is STUDENT, which includes a null or unknown bystander code, and
     * pay_for_communication is exactly "1".
     */
    fun teacherPaysForYou() = Role.STUDENT == role() && "1" == course_schedule_detail.pay_for_communication

    fun isCourseFinished() = 2 == state

    fun isLowPriceCourse(): Boolean = course_schedule_detail.priceType == 1

    /**
     * A null highPrice counts as false.
     */
    fun isHighContactPriceCourse(): Boolean {
        return course_schedule_detail.highPrice?.let {
            1 == it
        }?:false
    }

    /**
     * Elvis binds tighter than &&, so each side falls back to false on its own; both popup_id and
     * popup_msg must be non-null and non-empty.
     */
    fun isNeedShowVoluntarilyNote(): Boolean {
        return course_schedule_detail.popup_id?.isNotEmpty()?:false && course_schedule_detail.popup_msg?.isNotEmpty()?:false
    }

    /**
     * 剔除不可用的课件
     */
    fun checkMaterials() {
        var materialsTemp: List<MaterialsEntity>? = course_schedule_detail.materials
        // A null or empty list is left as it is.
        if (materialsTemp == null || materialsTemp.isEmpty()) {
            return
        }
        var filterMaterials = materialsTemp.filter {
            it.isCanUse()
        }
        // If no item passes isCanUse(), materials becomes an empty list, not null.
        course_schedule_detail.materials = filterMaterials.toMutableList()
    }

    /**
     * 对无用参与人进行过滤，只保留有用户ID的参与人
     */
    fun checkParticipants() {
        val filterParticipants = arrayListOf<ParticipantsEntity>()
        course_schedule_detail.participants.forEach {
            // Keeps only participants whose user_brief_info is present and whose user_id is
            // neither null nor empty.
            if (it.user_brief_info != null && !it.user_brief_info!!.user_id.isNullOrEmpty()) {
                filterParticipants.add(it)
            }
        }
        course_schedule_detail.participants = filterParticipants
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Passes 0 rather than the incoming flags to the nested entity.
        course_schedule_detail.writeToParcel(parcel, 0)
        parcel.writeInt(is_in)
        parcel.writeInt(state)
        parcel.writeString(state_msg)
        parcel.writeString(evaluated)
        parcel.writeString(bystander)
    }

    override fun describeContents(): Int = 0

    /**
     * 是否是RTMP类型的课
     */
    fun isRTMPCourse(): Boolean {
        // Any one of these codes makes the course RTMP: type "1", teaching_method "5", or
        // priceType 3 or 4.
        return course_schedule_detail.type == "1"
                || course_schedule_detail.teaching_method == "5"
                || course_schedule_detail.priceType == 3
                || course_schedule_detail.priceType == 4
    }

    /**
     * 是否是头像课程
     */
    fun isHeadImageCourse(): Boolean {
        // && binds tighter than ||, so this is true for priceType 2, or for priceType 0 with rtm
        // "1", which is the same test as isSelfHeadImageCourse().
        return course_schedule_detail.priceType == 2//正常类型的头像课
               || course_schedule_detail.priceType == 0&&course_schedule_detail.rtm=="1"//自营课程的头像课

    }

    fun isSelfHeadImageCourse(): Boolean {
        return course_schedule_detail.priceType == 0 && course_schedule_detail.rtm == "1"//自营课程的头像课

    }


    /**
     * The companion is named CREATOR so that Parcelable finds the creator under that name.
     */
    companion object CREATOR : Parcelable.Creator<CourseScheduleDetailEntity> {
        override fun createFromParcel(parcel: Parcel): CourseScheduleDetailEntity {
            return CourseScheduleDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<CourseScheduleDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
