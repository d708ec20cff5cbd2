/*
 * Carries an updated RTMP address for a schedule; the value may be null.
 */
package com.dalvator.agencystudent.bean

data class RTMPScheduleUpdateBean(
    val rtmp: String?
)
