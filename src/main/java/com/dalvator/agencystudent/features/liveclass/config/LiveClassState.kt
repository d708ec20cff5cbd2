/*
 * Integer codes for entering, being in and leaving a class, numbered 1 to 3.
 */
package com.dalvator.agencystudent.features.liveclass.config

object LiveClassState {
    //加入教室
    const val LIVE_CLASS_STATE_ENTER = 1

    //教室状态
    const val LIVE_CLASS_STATE_IN = 2

    //离开教室
    const val LIVE_CLASS_STATE_LEAVE = 3
}
