/*
 * Builds the text command [0,153,uid], inserting the uid as given.
 */
package com.dalvator.agencystudent.bean.liveclass

/**
 * 命令行为[0,153,userId]
 */

class ActionAppForeground {

    fun msg(uid: String): String = "[0,153,${uid}]"
}
