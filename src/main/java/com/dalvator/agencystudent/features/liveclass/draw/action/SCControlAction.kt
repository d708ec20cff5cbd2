package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 控制类 action (禁言、上下台、随机点名、课堂练习…)
 */
open class SCControlAction(actionType: Int) : SCAction(actionType)
