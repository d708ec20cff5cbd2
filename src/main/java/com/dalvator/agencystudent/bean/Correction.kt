/*
 * Serializable holder for comment text plus optional image and video file lists.
 */
package com.dalvator.agencystudent.bean

import java.io.Serializable

data class Correction(
        var comments:String?,
        var images: List<MaterialFile>?,
        var videos: List<MaterialFile>?
) : Serializable {

}
