/*
 * Holds a file_url string plus an optional localUrl, defaulting null.
 */
package com.dalvator.agencystudent.bean

data class UploadImgResult(
    var file_url: String,
    var localUrl: String? = null
)
