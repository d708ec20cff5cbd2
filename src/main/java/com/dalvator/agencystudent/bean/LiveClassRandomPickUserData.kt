/*
 * Describes one randomly picked student, shown as a list row of the student item type.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 抽取学生实体类
 */
data class LiveClassRandomPickUserData(
    val userID: String,//id
    val userNickName: String,//昵称
    val userIconImageUrl: Int//应该对应应该是人物头像，目前是drawable目录下图片，见资源文件
) : MultiItemEntity {
    /**
     * Returns the shared student constant, 2, the same value LessonCourse hard-codes as its item
     * type.
     */
    override fun getItemType(): Int {
        return LiveClassUserStatusViewType.TYPE_STATUS_STUDENT
    }
}
