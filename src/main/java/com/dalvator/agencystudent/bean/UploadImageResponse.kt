/*
 * Holds the fields returned for one uploaded image: file, type, time, pixel size, byte size and
 * GIF details.
 */
package com.dalvator.agencystudent.bean

data class UploadImageResponse(var file: String, var type: String, var time: String ,var width: Int,
                               var height: Int,
                               var isGif: Int,
                               var gifHeadImg: String,
                               var imageSize: Long)
