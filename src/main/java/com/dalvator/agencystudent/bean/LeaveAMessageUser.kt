/*
 * Models one entry in the message-user list, with the last message's time and text.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class LeaveAMessageUser(
    //留言用户id  学生id
    var student_id: String,
    //老师id
    var lecturer_id: String?,
    //留言用户头像
    var image_file_addr: String?,
    //是否有新留言
    var has_new_message: Int?,
    //最后发送信息时间
    var last_message_at: String,
    var user_name: String?,
    //最后一条留言内容
    var last_message_body: String?
) : MultiItemEntity {
    /**
     * Always reports TYPE_USER_VIEW (3), unlike LeaveAMessageData, so every instance uses the
     * user-list layout.
     */
    override fun getItemType(): Int
        = LeaveMessageItemViewType.TYPE_USER_VIEW
}
