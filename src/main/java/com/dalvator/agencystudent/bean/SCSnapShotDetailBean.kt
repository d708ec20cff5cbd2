/*
 * Gson target for a snapshot detail: a count held as a string and a list of image file beans, both
 * nullable and null by default.
 */
package com.dalvator.agencystudent.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class SCSnapShotDetailBean(
    @SerializedName("count")
    var count: String? = null,
    @SerializedName("images")
    var images: ArrayList<FileBaseBean>? = null
)
