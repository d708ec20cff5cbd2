/*
 * Holds a file's width, height, optional duration text and preview image.
 */
package com.dalvator.agencystudent.bean

data class FileAttribute(var width  : Float,var height : Float, var duration : String?, var preview_image : FileData?)
