/*
 * Holds a question's details: optional comment text and its attached image files.
 */
package com.dalvator.agencystudent.bean

data class QuestionDetail(var comments: String?,
                          var images: List<MaterialFile>?)
