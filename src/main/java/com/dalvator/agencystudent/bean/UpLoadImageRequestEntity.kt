/*
 * Carries the fields of one image upload request, all as strings except key.
 */
package com.dalvator.agencystudent.bean

data class UpLoadImageRequestEntity(
    var file: String,
    var type: String,
    var time: String,
    var width: String,
    var height: String,
    var isGif: String,
    var gifHeadImg: String,
    var imageSize: String,
    var key: Any?
)
