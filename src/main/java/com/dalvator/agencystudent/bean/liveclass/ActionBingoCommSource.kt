/*
 * Names Bingo message sources as single-bit values 1, 2 and 4, with 0 meaning none.
 */
package com.dalvator.agencystudent.bean.liveclass

enum class ActionBingoCommSource(val optValue: Int) {
    FROM_NONE(0), FROM_UDP_RTC(1), FROM_RTM_PTP(1 shl 1), FROM_RTM_CHANNEL(1 shl 2)
}
