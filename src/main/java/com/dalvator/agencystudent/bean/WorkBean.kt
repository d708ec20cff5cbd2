/*
 * Holds one homework list entry that Gson fills from snake_case JSON keys, and implements the
 * adapter library's MultiItemEntity so a multi-type list can ask each entry for its view type.
 * courseContent is the only field without a default, so Kotlin callers must always pass it, and it
 * may be null.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 课后作业列表数据bean
 */
data class WorkBean(
        /**
         * 作业名
         */
        @SerializedName("title")
        var title: String = "",
        /**
         * 创建时间
         */
        @SerializedName("created_at")
        var createdDate: String = "",
        /**
         * 作业id
         */
        @SerializedName("homework_id")
        var homeWorkId: String = "",
        /**
         * 课程内容
         */
        @SerializedName("course_content")
        var courseContent: String?,
        /**
         * 课程时间
         */
        @SerializedName("course_time")
        var courseTime: String = "",
        /**
         * 作业状态
         */
        @SerializedName("state")
        var state: String = "0",
        @SerializedName("lecturer")
        var lecturer: Lecturer? = null
) : Serializable,
        MultiItemEntity {
    /**
     * The value is fixed, so every WorkBean reports view type 1 and all entries share one row
     * type.
     */
    override fun getItemType() = 1
}
