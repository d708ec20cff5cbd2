/*
 * Holds a course order's details, filled from JSON through Gson's SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and createFromParcel reads them back in exactly that order, so the two methods must always be
 * changed together. Each list is written as a count followed by its elements. The nullable series
 * list also gets a presence flag before its count. courseDesc builds a short display label from
 * the grade and subject.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderCourseDetail(
    @SerializedName("course_id")
    val courseId: String,
    @SerializedName("course_name")
    val courseName: String,
    @SerializedName("grade_name")
    val grade: String,
    @SerializedName("is_series")
    val series: String,
    @SerializedName("subject_name")
    val subject: String,
    @SerializedName("course_category_type_name")
    val courseCategory: String,
    @SerializedName("number_of_course_schedules")
    val schedulesQuantity: Int,
    @SerializedName("number_of_valid_course_schedules")
    val validQuantity: Int,
    @SerializedName("course_time")
    val dateTime: String,
    @SerializedName("price_per_schedule")
    val unitPrice: Int,
    @SerializedName("lecture_teacher")
    var teacher: LectureTeacher,

    @SerializedName("schedules_to_buy")
    val schedulesToBuy: List<CourseScheduleSimple>,
    @SerializedName("course_schedule")
    val currentSchedule: OrderMoreCourseInfo,
    @SerializedName("series_course_schedules")
    val seriesCourseInfo: List<OrderMoreCourseInfo>?
) : Parcelable {

    /**
     * Joins grade and subject with "、" and drops whichever one is empty. For example, grade "G3"
     * with subject "Math" gives "G3、Math", and grade "G3" with an empty subject gives "G3". When
     * both are empty it returns "暂无".
     */
    fun courseDesc(): String {
        return if (grade.isEmpty() && subject.isEmpty()) {
            "暂无"
        } else {
            // This branch is reached only when at least one of the two is non-empty, so every case
            // here returns a non-empty string.
            when {
                grade.isEmpty() -> {
                    subject
                }
                subject.isEmpty() -> {
                    grade
                }
                else -> {
                    "$grade、$subject"
                }

            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseId)
        parcel.writeString(courseName)
        parcel.writeString(grade)
        parcel.writeString(series)
        parcel.writeString(subject)
        parcel.writeString(courseCategory)
        parcel.writeInt(schedulesQuantity)
        parcel.writeInt(validQuantity)
        parcel.writeString(dateTime)
        parcel.writeInt(unitPrice)
        // Nested objects write their own fields inline at this point, so their Creators must read
        // from the same position in createFromParcel.
        teacher.writeToParcel(parcel, 0)
        // The size is written first so the reader knows how many elements follow. An empty list
        // writes just 0.
        parcel.writeInt(schedulesToBuy.size)
        schedulesToBuy.forEach { it.writeToParcel(parcel, 0) }
        currentSchedule.writeToParcel(parcel, 0)
        // A leading 1/0 marks whether the optional series list follows
        if (seriesCourseInfo != null) {
            parcel.writeInt(1)
            // An empty but non-null list writes 1 and then 0, so it comes back as an empty list
            // rather than null.
            parcel.writeInt(seriesCourseInfo.size)
            seriesCourseInfo.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * A return value of 0 reports that no special contents such as file descriptors are included.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderCourseDetail> {
        override fun createFromParcel(parcel: Parcel): OrderCourseDetail {
            val courseId = parcel.readString()
            val courseName = parcel.readString()
            val grade = parcel.readString()
            val series = parcel.readString()
            val subject = parcel.readString()
            val courseCategory = parcel.readString()
            val schedulesQuantity = parcel.readInt()
            val validQuantity = parcel.readInt()
            val dateTime = parcel.readString()
            val unitPrice = parcel.readInt()
            // Every read here mirrors a write in writeToParcel. If one read is moved or missing,
            // all the fields after it are read from the wrong position.
            val teacher = LectureTeacher.CREATOR.createFromParcel(parcel)
            val schedulesCount = parcel.readInt()
            val schedulesToBuy = ArrayList<CourseScheduleSimple>(schedulesCount)
            repeat(schedulesCount) {
                schedulesToBuy.add(CourseScheduleSimple.CREATOR.createFromParcel(parcel))
            }
            val currentSchedule = OrderMoreCourseInfo.CREATOR.createFromParcel(parcel)
            val seriesCourseInfo: ArrayList<OrderMoreCourseInfo>?
            if (parcel.readInt() != 0) {
                val seriesCount = parcel.readInt()
                seriesCourseInfo = ArrayList(seriesCount)
                repeat(seriesCount) {
                    seriesCourseInfo.add(OrderMoreCourseInfo.CREATOR.createFromParcel(parcel))
                }
            } else {
                seriesCourseInfo = null
            }
            return OrderCourseDetail(
                courseId, courseName, grade, series, subject, courseCategory, schedulesQuantity, validQuantity,
                dateTime, unitPrice, teacher, schedulesToBuy, currentSchedule, seriesCourseInfo
            )
        }

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * requires.
         */
        override fun newArray(size: Int): Array<OrderCourseDetail?> {
            return arrayOfNulls(size)
        }
    }
}
