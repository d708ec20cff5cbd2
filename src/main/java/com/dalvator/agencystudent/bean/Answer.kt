/*
 * Holds a student's text answer and its image list behind Java-style getters and setters.
 */
package com.dalvator.agencystudent.bean

class Answer( student_answer: String, student_answer_image: ArrayList<String>)
{
    private var student_answer=""
    private var student_answer_image=ArrayList<String>()
    fun getStudent_answer(): String {
        return student_answer
    }

    fun setStudent_answer(student_answer: String) {
        this.student_answer = student_answer
    }

    fun getStudent_answer_image(): ArrayList<String> {
        return student_answer_image
    }

    fun setStudent_answer_image(student_answer_image: ArrayList<String>) {
        this.student_answer_image = student_answer_image
    }
    /**
     * Kotlin runs initializers in textual order, so this block runs after the field initializers
     * above and the constructor values replace the empty defaults.
     */
    init {
        this.student_answer=student_answer
        this.student_answer_image=student_answer_image
    }
}
