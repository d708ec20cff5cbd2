/*
 * One user's question or teacher's answer entry of view type 8; isQuestion tells which, and the
 * content may be null.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/*
* 用户的问题或者老师的回答
* */
data class QAUserInfoBean(val userName: String, val userImgUrl: String, val qaContent: String?, val createTime: String, val isQuestion: Boolean) : MultiItemEntity {
    override fun getItemType(): Int = 8
}
