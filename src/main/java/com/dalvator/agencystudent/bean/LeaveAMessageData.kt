/*
 * Models one message row whose list layout is chosen per instance through viewType, so one adapter
 * can mix teacher and student rows.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class LeaveAMessageData(
    //留言id
    var message_id: String,
    //留言发布人
    var created_by: String?,
    //留言 发布时间
    var created_at: String?,
    //头像
    var avatar_url: String?,
    //文字留言内容
    var message_body: String?,
    //数据类型 布局类型
    var viewType: Int
) :MultiItemEntity{
    override fun getItemType(): Int
        = viewType

}
