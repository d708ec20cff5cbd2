/*
 * Parcelable control for an answering machine: an Int on flag, machine ID, choice count, alarm
 * time and answer.
 */
package com.dalvator.agencystudent.bean.liveclass

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Defaults are an empty machine ID, four choices, zero alarm time and answerNum -1.
 */
@Parcelize
data class SuperActionControlOfAnsweringMachine(
    var isOnAnsweringMachine: Int,
    var machineID: String = "",
    var choicesNum: Int = 4,
    var answerAlarmClockTime: Int = 0,
    var answerNum: Int = -1
) : SuperActionControl, Parcelable
