/*
 * Exercise metadata made of a nullable id, a title, an explanation video, and the cover text above
 * and below.
 */
package com.dalvator.agencystudent.bean

data class ExercisesInfo(var id: String?,
                         var title: String?,
                         var file_video: VideoInfo?,//习题讲解视频
                         var cover_top_description: String?,
                         var cover_bottom_description: String?)
