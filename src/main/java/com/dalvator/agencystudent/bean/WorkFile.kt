package com.dalvator.agencystudent.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 作业下文件
 */
data class WorkFile(
        @SerializedName("file_url")
        var fileUrl: String = "",
        @SerializedName("attribute")
        var attribute: WorkAttribute
) : Serializable
