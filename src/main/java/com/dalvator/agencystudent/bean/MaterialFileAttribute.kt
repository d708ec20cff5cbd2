/*
 * Media details for a MaterialFile: pixel size, duration text and an optional preview image.
 */
package com.dalvator.agencystudent.bean

import java.io.Serializable

data class MaterialFileAttribute(
    var width: Int,
    var height: Int,
    var duration: String,
    var file_name: String,
    var preview_image: PreviewImageFile?
):Serializable
