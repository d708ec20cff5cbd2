/*
 * Produces the constant quit notice [0,128,0], the counterpart of the join notice [0,127,0].
 */
package com.dalvator.agencystudent.bean.liveclass

/**
 * 告知前端用户信息更改
 **/
class ActionStudentQuit {

    /**
     *  格式为[0,128,tag]
     *  tag为0时，表示有学生退出，目前没有其他值
     * */
    fun toScMsg(): String {
        return "[0,128,0]"
    }
}
