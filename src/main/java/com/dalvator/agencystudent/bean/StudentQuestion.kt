/*
 * Holds one student question tied to a course schedule; its question detail, answer and both
 * user-info records may be null.
 */
package com.dalvator.agencystudent.bean

data class StudentQuestion(
    var student_question_id: String,
    var student_id: String,
    var course_id: String,
    var course_schedule_id: String,
    var question: QuestionDetail?,
    var created_by: String,
    var created_at: String,
    var answer: QuestionAnswer?,
    var student_user_info: QuestionUserInfo?,
    var lecture_teacher_info: QuestionUserInfo?
)
