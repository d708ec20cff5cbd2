package com.dalvator.agencystudent.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 *    @desc   : 聊天信息 - 音频对象信息
 */
@Parcelize
data class Attribute(
    var width: String? = "",
    var height: String? = "",
    @SerializedName("preview_image")
    var previewImage: PreviewImage?,
    var duration: String?
):Parcelable
