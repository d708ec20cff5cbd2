/*
 * Result of an answer-image upload, holding the student material id as an Int.
 */
package com.dalvator.agencystudent.bean

data class SubmitAnswerImageResult(
    var student_material_id: Int
)
