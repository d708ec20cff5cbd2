/*
 * Details of one question and its answer, whose bodies share one item format.
 */
package com.dalvator.agencystudent.bean

/**
 * isAnswer is true only when state equals "1".
 */
data class QADetailBean(
    val answer_body: List<QAFileBean>?,
    val answered_at: String?,
    val answered_by_user: AnsweredByUser?,
    val asked_at: String?,
    val content: String?,
    val question_body: List<QAFileBean>?,
    val qid: String,
    val state: String,
    val title: String?
) {
    /**
     * 0:未回答 1:已回答
     */
    fun isAnswer() = state == "1"
}
