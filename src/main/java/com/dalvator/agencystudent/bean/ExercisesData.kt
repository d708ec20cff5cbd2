/*
 * Exercise payload with nullable parts and a status that is compared against the companion
 * constants.
 */
package com.dalvator.agencystudent.bean

import java.util.ArrayList

data class ExercisesData(var exam: ExercisesInfo?,
                         var questions: ArrayList<Question>?,
                         var status:Int, //当前的状态   :1 未提交 2 已提交未批改，4 已批改，
                         var knowledge_details: List<KnowledgeDetail>?,
                         var answer_info: AnswerInfo?) {
    companion object {

        /**
         * The defined status codes are 1, 2 and 4, so 3 is not used.
         */
        const val STATUS_NOT_SUBMIT = 1
        const val STATUS_CHECKING = 2
        const val STATUS_CHECKED = 4
    }
}
