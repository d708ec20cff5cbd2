/*
 * Result of submitting answers; the student exam id may be null.
 */
package com.dalvator.agencystudent.bean

data class SubmitAnswerResult(
    var stuExamId: String?
)
