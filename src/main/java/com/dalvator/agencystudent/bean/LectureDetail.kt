/*
 * Holds a lecture's title and text plus nullable, mutable image and video file lists.
 */
package com.dalvator.agencystudent.bean

data class LectureDetail(var title: String?,
                         var text: String?,
                         var images: MutableList<FileData>?,
                         var videos: MutableList<FileData>?)
