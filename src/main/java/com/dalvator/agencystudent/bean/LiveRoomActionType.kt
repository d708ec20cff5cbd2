/*
 * Lists the string codes for live room actions: leave, attend class and group review.
 */
package com.dalvator.agencystudent.bean

object LiveRoomActionType {
    /**
     * 离开
     */
    const val LEAVE = "0"

    /**
     * 上课
     */
    const val ONLINE = "1"

    /**
     * 统一讲评
     */
    const val EVALUATE = "2"
}
