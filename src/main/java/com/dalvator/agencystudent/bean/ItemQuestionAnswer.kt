/*
 * Holds a Question, its index and a nullable UploadImageStatus array as list row type 101.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionAnswer(
    var question: Question,
    var questionIndex: Int,
    var statusArray: Array<UploadImageStatus?>?
) : MultiItemEntity {
    override fun getItemType(): Int {
        return 101
    }
}
