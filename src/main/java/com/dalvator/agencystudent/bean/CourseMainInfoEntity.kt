package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 课程主页设置实体类
 */
@Parcelize
data class CourseMainInfoEntity(
    /** 课程ID */
    var course_id: String,
    /** 课程名称 */
    var course_name: String,
    /** 课程描述 */
    var course_description: String,
    /** 创建时间 */
    var creation_time: String,
    /** 适应年级 */
    var for_grade: String,
    /** 课程学科 */
    var for_subject: String,
    /** 课程适应等级 */
    var course_level: String,
    /** 对应公共服务 */
    var for_public: String,
    /** 课程类型 */
    var course_type: String,
    /** 课程时长 */
    var course_duration: String,
    /** 课程人数 */
    var capacity: String,
    /** 课程单价 */
    var face_price: String
) :Parcelable
