/*
 * Holds one scheduled lesson as parsed from server data, with the tag_list key mapped by Gson's
 * SerializedName. It turns the raw flag fields into display values for list rows: prices,
 * durations, the teacher name, student counts, a subject colour, and the button state built by
 * processStatus. Most flags are integer or string codes that the helper methods compare against
 * fixed values, so callers get consistent answers by using the helpers. The class is both a list
 * item, reporting its view type through getItemType, and a Parcelable. writeToParcel and
 * createFromParcel must handle the same fields in the same order.
 */
package com.dalvator.agencystudent.bean

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import cn.renrezo.android.ktx.core.utils.ofInt

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.dalvator.agencystudent.bean.request.CourseTitleTagBean
import com.dalvator.common.utils.TimeUtils

/**
 * Every constructor parameter is a property that the data class includes in equals, hashCode and
 * copy. mIsFromFinishCoursePage and itemViewType are declared in the body, so they are left out of
 * those and are not written to the parcel. A new parameter must be added to writeToParcel and
 * createFromParcel at the same position, since the parcel carries no field names.
 */
data class ScheduleItemEntity(
        val course_id: String?, //课程id
        var bystander: String?, //旁听身份，1、旁听；2、督导；3、家长旁听
        var course_schedule_id: String?, // 排课id
        var course_content: String?, // 课程内容
        var state_info: String?, // 状态
        var subject: String?, // 科目名称
        val course_time: Long, // 上课时间、开始上课时间
        var subject_info: String?, // 课程对应小组信息
        var teacher_info: String?, // 老师
        var course_schedule_status: String?,
        var teacher_profile: String?,
        var count: Int,
        var record_video_url: String?, // 录课视频URL
        var learn_situation_url: String?, // 上课评价
        var student_material_record_modified: Int, //我的资料更新标识 1代表更新过 0代表没更新过
        var number_of_student_materials: Int, //我的资料数量
        var live_valid: Int,
        var homework_id: Int, // 课程作业ID
        var is_in: Int, //  是否进入课程 0：去进入课程； 1：已经进入课程 ,2:等待通过
        var homework_displayed: Int,
        var question_able: Int?, //问答标识1打开0禁用
        var conflict_value: String?, //冲突课程id
        var backgroundColor: Int, //前端使用字段
        var in_participants: Boolean, //是否已经在里面上课
        var allow_bystander: Int, //0-不供旁听 1-供旁听 2-公开 3-家长旁听
        var free: Int, //0表示付费课 1表示免费课
        var price: Int, //课程价格
        var price_setted: Int, //1-价格已设置 0-价格未设置
        var amount_payed: Int,
        var purchased: Int,
        var needShowTimeConflict: Boolean?,
        var children_purchased: Int,
        var children_free: Int,
        val course_schedule_info_list: List<String>?,
        val course_schedule_progress: String?,
        val course_screenshot_count: Int = 0,
        val lecture_teacher: LectureTeacher?,
        val record_video: FileBaseBean?,
        val course_duration: Int,
        val bystander_size: String,
        val current_size: String,
        val course: CourseDataBean?,
        val evaluated: String?,
        val is_lecturer: Int, //是否是主讲老师
        val pay_for_communication: String?, // 老师是否垫付 1 老师垫付
        @SerializedName("tag_list")
        var taglist: List<CourseTitleTagBean>? = null
) : Parcelable, MultiItemEntity {

    //是否是从结课页面跳转过来的
    var mIsFromFinishCoursePage: Boolean = false
    // Compares against PUBLIC_TYPE_YES_FORMAL, which is 2, so it gives the same answer as
    // publicClass.
    fun isPublicClass() = allow_bystander == PUBLIC_TYPE_YES_FORMAL
    // Only sets the body flag; because it is not parceled, an entity rebuilt from a parcel starts
    // with false again.
    fun setIsFromFinishCoursePage(fromFinishCoursePage: Boolean) {
        mIsFromFinishCoursePage = fromFinishCoursePage
    }

    //课程是否展示评价弹框 1：展示 其余：不展示
    fun isShowCourseReport() = evaluated == "1"

    //是否是主讲老师
    fun isLecturer() = is_lecturer == 1

    //是否开启旁听开关
    fun isOpenBystanderSwitch() = allow_bystander == 1

    //是否已进入课程
    fun isInCourse() = is_in == 1

    // 当前课程是第几节
    fun getScheduleIndex() = course_schedule_progress ?: 0

    //课程价格是否已设置
    fun isPriceSetted() = price_setted == 1

    /**
     * 是否是老师替我付的款
     */
    fun teacherPaysForYou() = role() == Role.STUDENT && pay_for_communication == "1"

    // Joins at most the first two entries of course_schedule_info_list with a space, e.g. ["初一",
    // "数学", "A班"] gives "初一 数学" and ["初一"] gives "初一"; a null or empty list returns an empty
    // string.
    fun getGradeAndSubject(): String {
        if (course_schedule_info_list.isNullOrEmpty()) return ""
        var gradeAndSubject = ""
        if (course_schedule_info_list.isNotEmpty()) {
            gradeAndSubject = course_schedule_info_list[0]
        }
        if (course_schedule_info_list.size >= 2) {
            gradeAndSubject += " ${course_schedule_info_list[1]}"
        }
        return gradeAndSubject
    }

    // Divides price by 100 and shows two decimals, so price 1990 with price_setted 1 gives
    // "¥19.90/节"; a zero or negative price, or an unset price, gives "免费".
    fun getCoursePrice(): String {
        return if (price > 0 && isPriceSetted()) {
            "¥${String.format("%.2f", price / 100f)}/节"
        } else {
            "免费"
        }
    }

    // Same conversion without the per-lesson suffix, e.g. 1990 gives "￥19.90"; unlike
    // getCoursePrice it shows a set price of 0 as "￥0.00", and returns an empty string only when
    // price_setted is not 1.
    fun getShowPrice(): String {
        return if (isPriceSetted()) {
            "￥${String.format("%.2f", price / 100f)}"
        } else {
            ""
        }
    }

    //老师头像
    fun getTeacherImageUrl() = teacher_profile

    //老师名称
    fun getTeacherName(): String {
        // Removes every occurrence of the label text, so "授课老师：X" becomes "X"; a null teacher_info
        // returns an empty string.
        var str = teacher_info
        if (str != null && str.contains("授课老师：")) {
            str = str.replace("授课老师：", "")
        }
        return str ?: ""
    }

    //课程开始时间(上课时间)
    fun getCourseStartTime() = course_time.let { TimeUtils.getHHmmByLongTime(it.times(1000)) }

    //是否有回放
    fun hasRecordVideo() = !record_video?.fileUrl.isNullOrEmpty()

    //课时
    fun getCourseDuration(): String {
        // Treats course_duration as minutes: 120 divides evenly and gives "2小时" through integer
        // division, while 90 does not and gives "1.5小时" through float division.
        return if (course_duration % 60 == 0) {
            "${course_duration / 60}小时"
        } else {
            "${course_duration / 60f}小时"
        }
    }

    //获取回放 视频url
    fun getRecordVideoUrl(): String? {
        // Reads the URL from the record_video object, which is a different source from the
        // record_video_url field used by isPlaybackAvailable; a null object or an empty URL gives
        // null.
        return if (!record_video?.fileUrl.isNullOrEmpty()) {
            record_video?.fileUrl
        } else {
            null
        }
    }

    //是否系列课
    fun isSeries() = course?.is_series == "1"

    //系列课课程数
    fun getCourseCount() = if (course?.number_of_course_schedules.isNullOrEmpty()) {
        0
    } else {
        // number_of_course_schedules is parsed with toInt, so "12" gives 12 and a non-numeric
        // string would throw; a null course or an empty value gives 0.
        course?.number_of_course_schedules?.toInt() ?: 0
    }

    //获取视频时长
    fun getVideoDuration(): String {
        // A missing record_video, attribute or duration counts as 0 seconds.
        val duration = record_video?.attribute?.duration?.toInt() ?: 0
        // Under 60 seconds the value is shown in whole seconds, e.g. 45 gives "视频时长45秒"; from 60
        // up it is shown in minutes with two decimals, so 90 gives "视频时长1.50分钟".
        return if (duration < 60) {
            "视频时长${duration}秒"
        } else {
            "视频时长" + String.format("%.2f", duration / 60f) + "分钟"
        }
    }

    //是不是免费课程
    fun isCourseFree() = price_setted == 0 || price == 0

    //是否存在回放
    fun isPlaybackAvailable() = !record_video_url.isNullOrEmpty()

    //是否存在课程报告
    fun isCourseReportAvailable() = !learn_situation_url.isNullOrEmpty()

    //直播是否可用
    fun isLiveAvailable() = live_valid == 1

    //是否显示问答
    fun isAskQuestionAvailable() = question_able == 1

    //是否允许旁听
    fun allowBystander(): Boolean {
        // Matches code 1 only; code 3, parent listening, is reported by parentBystander instead.
        return allow_bystander == 1
    }

    //是否允许家长旁听
    fun parentBystander(): Boolean {
        return allow_bystander == 3
    }

    //是否纯内部
    fun onlyBystander(): Boolean {
        // True for every code except 2, including 0, 1 and 3.
        return allow_bystander != 2
    }

    //是否开放给他人
    fun allowShared(): Boolean {
        // True for every code except 0.
        return allow_bystander != 0
    }


    //是否是公开课
    fun publicClass(): Boolean {
        return allow_bystander == 2
    }

    //是否已经在课中
    fun alreadyInClass(): Boolean {
        return in_participants
    }

    //是否是免费课程 1 免费
    fun isFree(): Boolean {
        // Reads the free field, which is separate from isCourseFree; that method looks at
        // price_setted and price instead.
        return free == 1
    }

    //当前身份
    fun role(): Role {
        // Maps the bystander code to a role: "1", "2" and "3" give BYSTANDER, SUPERVISE and
        // BYSTANDER_PARENTS. Any other value, including null, gives STUDENT, and processStatus and
        // teacherPaysForYou depend on that default.
        when (bystander) {
            "1" -> return Role.BYSTANDER
            "2" -> return Role.SUPERVISE
            "3" -> return Role.BYSTANDER_PARENTS
        }
        return Role.STUDENT
    }

    //是否存在课程材料
    fun haveMaterials(): Boolean {
        return number_of_student_materials > 0
    }

    // 是否有新的资料
    fun haveMaterialsNew(): Boolean {
        return student_material_record_modified == 1
    }

    // 点击资料Tab后，设置为0
    fun updateMaterialsNew() {
        // Changes this instance in place. The cleared flag is written by writeToParcel, so it
        // survives parceling, but it does not reach any other copy of this entity.
        student_material_record_modified = 0
    }

    //主听人数
    fun getNormalStudentCount() = current_size.ofInt(0)

    //旁听人数
    fun getBystandStudentCount() = bystander_size.ofInt(0)

    //时间
    fun getCourseTimeText() = state_info.orEmpty()

    //人数
    fun getStudentCountText(): String {
        // Each schedule info entry is followed by a middle dot, and then a count text is appended:
        // with ["初一", "数学"] and current_size "3", the result is "初一·数学·正式生 3".
        val sbStudent = StringBuffer()
        course_schedule_info_list?.forEach {
            sbStudent.append(it)
            sbStudent.append("·")
        }
        when {
            // Both counts come from ofInt with 0 passed as the default. When both are 0 or less,
            // the no-students text is added. When only bystanders are present, neither branch
            // matches and nothing follows the last dot.
            getNormalStudentCount() <= 0 && getBystandStudentCount() <= 0 -> sbStudent.append("没有添加任何学生")
            getNormalStudentCount() > 0 -> sbStudent.append("正式生 " + getNormalStudentCount())
        }
        return sbStudent.toString()
    }

    fun isFinishCourse(): Boolean {
        // Statuses "1", "2" and "3" count as not finished; "4", "16", "20", any other value and
        // null all count as finished.
        return when (course_schedule_status) {
            "2", "1", "3" -> false
            "16", "4", "20" -> return true
            else -> return true
        }
    }

    // Uses itemViewType when a caller has set it, otherwise view type 4.
    override fun getItemType(): Int = itemViewType ?: 4

    // Declared in the body, so it is neither part of equals nor written to the parcel; it has to
    // be set again after unparceling.
    var itemViewType: Int? = null

    // Maps the subject name to a fixed tag colour; any other subject, including null, uses the
    // fallback colour.
    fun getGradeTagColor() = when (subject) {
        "语文" -> Color.parseColor("#ff5824")
        "数学" -> Color.parseColor("#248cff")
        "英语" -> Color.parseColor("#ff9422")
        "物理" -> Color.parseColor("#4846a5")
        "化学" -> Color.parseColor("#36adc1")
        "生物" -> Color.parseColor("#4faa92")
        "地理" -> Color.parseColor("#45a748")
        "历史" -> Color.parseColor("#aa7948")
        "政治" -> Color.parseColor("#ba5e36")
        else -> Color.parseColor("#cccccc")
    }

    //处理课程展示对应的按钮与状态
    fun processStatus(): CourseScheduleShowInfo {
        // Builds a new CourseScheduleShowInfo on each call; any field that a branch below does not
        // set keeps that class's default.
        val courseScheduleShowInfo = CourseScheduleShowInfo()
        // The price tag shows for any non-zero price, until a branch that lets the user enter live
        // hides it.
        courseScheduleShowInfo.priceTagText = price.formatMoney()
        courseScheduleShowInfo.priceTagVisible = price != 0
        // Supervisors, and any non-parent role that has purchased, go straight to status 8 with
        // the enter-live button. This check runs before is_in is read, so it also covers a user
        // whose application is still pending.
        if (this.role() == Role.SUPERVISE ||
            (this.role() != Role.BYSTANDER_PARENTS && this.purchased == 1)) {
            courseScheduleShowInfo.secondButtonText = "进入直播"
            courseScheduleShowInfo.priceTagVisible = false
            courseScheduleShowInfo.status = 8
        } else {
            // is_in 0 means the user has not joined; 1 (joined) and 2 (waiting for approval) are
            // handled in the else branch.
            if (this.is_in == 0) {
                //公开课：价格为0且未付费时进入直播，否则申请上课
                val amountPayed = this.price == 0 && this.amount_payed == 0
                courseScheduleShowInfo.firstButtonText = "申请上课"
                // The apply button is hidden for parents and for that free-and-unpaid case.
                courseScheduleShowInfo.firstButtonVisible =
                    this.role() != Role.BYSTANDER_PARENTS && !amountPayed
                when {
                    // Parents may enter as listeners when the child's lesson is free, bought, or
                    // priced 0 (status 6); otherwise they wait for payment, with the pay tip
                    // hidden (status 1).
                    Role.BYSTANDER_PARENTS == this.role() -> {
                        if (this.children_free == 1 || this.children_purchased == 1 || this.price == 0) {
                            courseScheduleShowInfo.secondButtonText = "旁听进入"
                            courseScheduleShowInfo.status = 6
                        } else {
                            courseScheduleShowInfo.secondButtonText = "等待付费"
                            courseScheduleShowInfo.payAmountTipVisible = false
                            courseScheduleShowInfo.status = 1
                        }
                    }
                    // For an allow_bystander 2 lesson with price 0 and amount_payed 0, the user
                    // gets status 7 and enter-live with the apply button hidden; otherwise only
                    // the apply button shows (status 0).
                    this.publicClass() -> {
                        if (amountPayed) {
                            courseScheduleShowInfo.secondButtonText = "进入直播"
                            courseScheduleShowInfo.firstButtonVisible = false
                            courseScheduleShowInfo.status = 7
                        } else {
                            courseScheduleShowInfo.firstButtonText = "申请上课"
                            courseScheduleShowInfo.firstButtonVisible = true
                            courseScheduleShowInfo.secondButtonVisible = false
                            courseScheduleShowInfo.status = 0
                        }
                    }
                    // Listening allowed (code 1) gives status 7 with enter-as-listener; any other
                    // code falls through to status 4, which asks to apply for listening.
                    this.allowBystander() -> {
                        courseScheduleShowInfo.secondButtonText = "旁听进入"
                        courseScheduleShowInfo.status = 7
                    }
                    else -> {
                        courseScheduleShowInfo.secondButtonText = "申请旁听"
                        courseScheduleShowInfo.status = 4
                    }
                }
            } else {
                //申请成功，等待通过
                if (this.is_in == 2) {
                    courseScheduleShowInfo.secondButtonText = "等待通过"
                    courseScheduleShowInfo.status = 2
                } else {
                    // For users who have joined, a listener gets status 5, and a parent goes
                    // through the same free-or-bought check as in the not-joined branch.
                    if (Role.BYSTANDER == this.role()) {
                        courseScheduleShowInfo.secondButtonText = "旁听进入"
                        courseScheduleShowInfo.status = 5
                    } else if (Role.BYSTANDER_PARENTS == this.role()) {
                        if (this.children_free == 1 || this.children_purchased == 1 || this.price == 0) {
                            courseScheduleShowInfo.secondButtonText = "旁听进入"
                            courseScheduleShowInfo.status = 6
                        } else {
                            courseScheduleShowInfo.secondButtonText = "等待付费"
                            courseScheduleShowInfo.payAmountTipVisible = false
                            courseScheduleShowInfo.status = 1
                        }
                    } else {
                        // A joined student who has not purchased, whose free flag is not 1 and
                        // whose price is non-zero, e.g. price 500, gets status 3 with the pay tip
                        // shown; otherwise the student gets status 8.
                        if (this.purchased != 1 && !this.isFree() && this.price != 0) {
                            courseScheduleShowInfo.secondButtonText = "待付费"
                            courseScheduleShowInfo.payAmountTipVisible = true
                            courseScheduleShowInfo.status = 3
                        } else {
                            courseScheduleShowInfo.secondButtonText = "进入直播"
                            courseScheduleShowInfo.priceTagVisible = false
                            courseScheduleShowInfo.status = 8
                        }
                    }
                }
            }
        }
        return courseScheduleShowInfo
    }

    // Writes fields in constructor order. Each nullable non-String value gets a leading 1 or 0
    // presence flag, so createFromParcel knows whether a value follows.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(course_id)
        parcel.writeString(bystander)
        parcel.writeString(course_schedule_id)
        parcel.writeString(course_content)
        parcel.writeString(state_info)
        parcel.writeString(subject)
        parcel.writeLong(course_time)
        parcel.writeString(subject_info)
        parcel.writeString(teacher_info)
        parcel.writeString(course_schedule_status)
        parcel.writeString(teacher_profile)
        parcel.writeInt(count)
        parcel.writeString(record_video_url)
        parcel.writeString(learn_situation_url)
        parcel.writeInt(student_material_record_modified)
        parcel.writeInt(number_of_student_materials)
        parcel.writeInt(live_valid)
        parcel.writeInt(homework_id)
        parcel.writeInt(is_in)
        parcel.writeInt(homework_displayed)
        // A nullable Int is written as flag 1 followed by the value, or as flag 0 alone.
        question_able.run {
            if (this != null) {
                parcel.writeInt(1)
                parcel.writeInt(this)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeString(conflict_value)
        parcel.writeInt(backgroundColor)
        // Booleans are written as 1 or 0.
        parcel.writeInt(if (in_participants) 1 else 0)
        parcel.writeInt(allow_bystander)
        parcel.writeInt(free)
        parcel.writeInt(price)
        parcel.writeInt(price_setted)
        parcel.writeInt(amount_payed)
        parcel.writeInt(purchased)
        // A nullable Boolean takes two ints when present (flag 1, then 1 for true or 0 for false)
        // and a single 0 when null.
        needShowTimeConflict.run {
            if (this != null) {
                parcel.writeInt(1)
                if (this == true) {
                    parcel.writeInt(1)
                } else {
                    parcel.writeInt(0)
                }
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeInt(children_purchased)
        parcel.writeInt(children_free)
        // writeStringList handles a null list itself, and createStringArrayList reads it back at
        // the matching position.
        parcel.writeStringList(course_schedule_info_list)
        parcel.writeString(course_schedule_progress)
        parcel.writeInt(course_screenshot_count)
        // Nested parcelables are written inline after their flag, with flags 0, so their own
        // writeToParcel must match the creator that reads them back.
        lecture_teacher.run {
            if (this != null) {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
        record_video.run {
            if (this != null) {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeInt(course_duration)
        parcel.writeString(bystander_size)
        parcel.writeString(current_size)
        course.run {
            if (this != null) {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeString(evaluated)
        parcel.writeInt(is_lecturer)
        parcel.writeString(pay_for_communication)
        // The tag list is written as a flag, then the element count, then each element inline;
        // createFromParcel rebuilds it in the same order.
        taglist.run {
            if (this != null) {
                parcel.writeInt(1)
                parcel.writeInt(this.size)
                this.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }
    }

    override fun describeContents() = 0

    // The companion serves as the Parcelable creator and also holds the allow_bystander codes 0, 1
    // and 2; code 3, parent listening, has no constant here.
    companion object CREATOR : Parcelable.Creator<ScheduleItemEntity> {
        const val PUBLIC_TYPE_NO = 0
        const val PUBLIC_TYPE_YES_BYSTAND = 1
        const val PUBLIC_TYPE_YES_FORMAL = 2
        /**
         * Reads every value in exactly the order writeToParcel wrote it. Each constructor argument
         * consumes the next ints or strings, so one reordered or missing read shifts every later
         * field.
         */
        override fun createFromParcel(parcel: Parcel): ScheduleItemEntity {
            return ScheduleItemEntity(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    parcel.readInt(),
                    if (parcel.readInt() != 0) {
                        // Read only when the preceding flag was non-zero; LectureTeacher's creator
                        // consumes what its writeToParcel wrote.
                        LectureTeacher.CREATOR.createFromParcel(parcel)
                    } else null,
                    if (parcel.readInt() != 0) {
                        FileBaseBean.CREATOR.createFromParcel(parcel)
                    } else null,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) {
                        // Read through the parcelableCreator helper for CourseDataBean, not
                        // through a CREATOR field.
                        parcelableCreator<CourseDataBean>().createFromParcel(parcel)
                    } else null,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // The count read here sizes the list and sets how many tags are read,
                        // matching the size written for taglist.
                        val size = parcel.readInt()
                        val arrayList = ArrayList<CourseTitleTagBean>(size)
                        (0 until size).forEach { _ ->
                            arrayList.add(CourseTitleTagBean.CREATOR.createFromParcel(parcel))
                        }
                        arrayList
                    } else null
            )
        }

        /**
         * Returns an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<ScheduleItemEntity?> {
            return arrayOfNulls(size)
        }
    }

}
