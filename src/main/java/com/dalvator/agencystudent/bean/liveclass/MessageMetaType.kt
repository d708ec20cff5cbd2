package com.dalvator.agencystudent.bean.liveclass

/**
 * Meta types pick the message category before the action type is read; numbers are the wire values
 * and are not in declaration order, since 4 is declared after 5.
 */
object MessageMetaType {
    /**
     * MESSAGE_META_FOR_DRAWING (0~100)         -- 例会消息
     *
     * MESSAGE_META_FOR_STATUS                        -- 例会消息
     * MESSAGE_META_ONSITE_HOMEWORK_MSG   -- 例会消息
     * MESSAGE_META_FOR_CONTROL                    -- 例会消息
     *
     * MESSAGE_META_FOR_PRIVATE_MSG             -- online业务消息
     *MESSAGE_META_FOR_DISCUSS_MSG            -- online业务消息
     *
     * MESSAGE_META_FOR_PARTITION_BINARY    -- 设计的二进制消息传输协议
     *
     */

    // 白板各类消息
    const val MESSAGE_META_FOR_DRAWING = 0
    // 各类状态更新消息
    const val MESSAGE_META_FOR_STATUS = 1
    // 个人私有消息
    const val MESSAGE_META_FOR_PRIVATE_MSG = 2
    // 控制类消息包(收到后各类操作响应)
    const val MESSAGE_META_FOR_CONTROL = 3
    // 讨论组消息
    const val MESSAGE_META_FOR_DISCUSS_MSG = 5

    // 现场作业消息
    const val MESSAGE_META_ONSITE_HOMEWORK_MSG = 4


    /**
     * 性能优化二期bin协议扩展
     */
    const val MESSAGE_META_FOR_PARTITION_BINARY = 6

    // 学生上课时长消息
    const val MESSAGE_META_FOR_STUDENT_DURATION = 7
}
