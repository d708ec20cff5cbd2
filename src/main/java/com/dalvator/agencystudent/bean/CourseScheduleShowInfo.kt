/*
 * Holds a course schedule's mutable display settings: a status code from CourseScheduleStatus, two
 * button texts and flags, a price tag and a pay-amount tip.
 */
package com.dalvator.agencystudent.bean

class CourseScheduleShowInfo {
    var status: Int = CourseScheduleStatus.LOCAL_FOR_UNKNOWN


    var firstButtonText: String = "进入直播"
    var firstButtonVisible: Boolean = false
    var firstButtonActivated: Boolean = true


    var secondButtonText: String = "进入直播"
    var secondButtonVisible: Boolean = true

    var priceTagText: String = ""
    var priceTagVisible: Boolean = false

    var payAmountTipVisible: Boolean = false
}
