/*
 * Pairs a Question with a nullable UploadImageStatus array as list row type 4.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemQuestionImageOption(var question: Question, var statusArray: Array<UploadImageStatus?>?) :
    MultiItemEntity {
    override fun getItemType(): Int {
        return 4
    }

}
