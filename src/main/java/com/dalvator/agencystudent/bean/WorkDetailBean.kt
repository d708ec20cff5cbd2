/*
 * Carries one homework's detail as Gson parses it: its title, description note, creator, schedule
 * id, and its attached files with their dimensions.
 */
package com.dalvator.agencystudent.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * files has no default, so every construction from Kotlin must supply the list.
 */
data class WorkDetailBean(
        @SerializedName("title")
        var title: String = "",
        /**
         * 作业描述
         */
        @SerializedName("note")
        var note: String = "",
        @SerializedName("created_at")
        var createAt: String = "",
        @SerializedName("created_by")
        var createBy: String = "",
        @SerializedName("schedule_id")
        var scheduleId: String = "",
        @SerializedName("files")
        var files: List<WorkFile>
) : Serializable
