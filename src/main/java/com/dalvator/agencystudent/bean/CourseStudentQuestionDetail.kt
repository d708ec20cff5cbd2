/*
 * Holds a single StudentQuestion in a mutable student_question property.
 */
package com.dalvator.agencystudent.bean

data class CourseStudentQuestionDetail(
        var student_question: StudentQuestion
)
