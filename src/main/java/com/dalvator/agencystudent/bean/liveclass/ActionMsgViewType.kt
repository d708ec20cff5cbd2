/*
 * View-type codes for message rows: teacher 2, own 4, public 5.
 */
package com.dalvator.agencystudent.bean.liveclass

object ActionMsgViewType {

    // “老师端发送”
    const val TYPE_TEACHER_MSG = 2
    const val TYPE_MY_MSG = 4

    //学生端发送的公屏文字
    const val TYPE_PUBLIC_MSG = 5
}
