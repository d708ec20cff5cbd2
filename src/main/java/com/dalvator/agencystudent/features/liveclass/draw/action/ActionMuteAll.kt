package com.dalvator.agencystudent.features.liveclass.draw.action

/*
全禁
 */
object ActionMuteAll : SCControlAction(147)
