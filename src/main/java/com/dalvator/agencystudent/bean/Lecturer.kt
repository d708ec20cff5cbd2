/*
 * A Serializable pair that Gson fills from the JSON keys image_file_addr and user_nick_name.
 */
package com.dalvator.agencystudent.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Lecturer(
    @SerializedName("image_file_addr")
    var imageUrl: String = "",
    @SerializedName("user_nick_name")
    var nickName: String = ""
) : Serializable
