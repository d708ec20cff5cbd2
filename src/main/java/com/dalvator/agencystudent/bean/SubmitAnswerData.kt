/*
 * Request body that submits answers for the listed question ids of one exam.
 */
package com.dalvator.agencystudent.bean

class SubmitAnswerData(
    var examID: String,
    var orderItemID: String,
    var modType: String,
    var questionIDs: List<String>,
    var answer: List<Answer>
)
