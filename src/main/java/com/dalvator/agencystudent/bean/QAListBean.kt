/*
 * Holds one Q&A list row, shown by a multi-type adapter as view type 5; state "1" marks a
 * question.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/*
* 问答列表item的bean
* */
data class QAListBean(val title: String?, val qid: String, val asked_at: String, val answered_by_user: AnsweredByUser?, val state: String) : MultiItemEntity {
    override fun getItemType(): Int = 5

    /*
* 是否是问题
* */
    fun isAsk(): Boolean = "1" == state

}
