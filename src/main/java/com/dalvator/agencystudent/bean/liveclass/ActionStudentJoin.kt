/*
 * Produces the constant notice string [0,127,0]; no instance state affects it.
 */
package com.dalvator.agencystudent.bean.liveclass

/**
 * 当新的学生加入时，通知其它用户更新人数
 **/
class ActionStudentJoin {

    /**
     *  格式为[0,127,tag]
     *  tag为0时，表示有学生加入，目前没有其他值
     * */
    fun toScMsg(): String {
        return "[0,127,0]"
    }
}
