/*
 * Pairs a Question with its index and the total question count.
 */
package com.dalvator.agencystudent.bean

class FillQuestion(var question: Question, var questionIndex: Int, var questionCount: Int) {
}
