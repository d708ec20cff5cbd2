/*
 * Chat message list entry whose role defaults to 0 and whose item type is always
 * DiscussChatType.OPEN.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class DiscussMsg(val name: String,
                      val msg: String,
                      val role: Int = 0,//0:学生,1:老师
                      val time: Long) : MultiItemEntity {
    override fun getItemType(): Int = DiscussChatType.OPEN

}
