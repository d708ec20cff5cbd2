/*
 * Pairs a Question with an index and an image file path.
 */
package com.dalvator.agencystudent.bean

class UploadImageResult(val question: Question, val index: Int, val filePath: String)
