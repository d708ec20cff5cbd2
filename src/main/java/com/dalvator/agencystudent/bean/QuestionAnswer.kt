/*
 * Holds one answer to a question: optional comment text, image and video files, and who answered
 * it and when.
 */
package com.dalvator.agencystudent.bean

data class QuestionAnswer(var comments: String?,
                          var images: List<MaterialFile>?,
                          var answered_by: String?,
                          var answered_at: String?,
                          var videos: List<MaterialFile>?)
