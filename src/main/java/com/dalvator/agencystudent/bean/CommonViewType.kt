/*
 * Item type codes for the shared list entities, starting at 1000000, far above small codes such as
 * the 4 used by CashChargeOptionData.
 */
package com.dalvator.agencystudent.bean

object CommonViewType {
    const val TYPE_GROUP_NONE = 1000000
    const val TYPE_GROUP_TITLE = 1000001
    const val TYPE_GROUP_LINE = 1000002
    const val TYPE_GROUP_SPE = 1000003
    const val TYPE_GROUP_LINE_NO_MARGIN = 1000004
    const val TYPE_GROUP_NO_BG_TITLE = 1000005
    const val TYPE_GROUP_SEARCH = 1000006
}
