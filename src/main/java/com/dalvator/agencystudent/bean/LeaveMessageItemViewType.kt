package com.dalvator.agencystudent.bean

/**
 * 留言列表的布局类型
 */
object LeaveMessageItemViewType {
    /**
     * 老师端
     */
    const val TYPE_TEACHER_VIEW = 1

    /**
     * 学生端
     */
    const val TYPE_STUDENT_VIEW = 2

    /**
     * 用户列表
     */
    const val TYPE_USER_VIEW = 3
}
