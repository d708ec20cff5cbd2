package com.dalvator.agencystudent.features.liveclass.draw.action

/** 全体上麦*/
object ActionUnMuteAll : SCControlAction(148)
