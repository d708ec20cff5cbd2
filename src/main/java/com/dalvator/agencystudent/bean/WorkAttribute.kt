/*
 * A Gson-mapped, serializable pair of width and height, both stored as strings that default to
 * "0".
 */
package com.dalvator.agencystudent.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WorkAttribute(
        @SerializedName("width")
        var width: String = "0",
        @SerializedName("height")
        var height: String = "0"
) : Serializable
