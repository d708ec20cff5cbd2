/*
 * Holds one charge option as strings plus a mutable isSelected flag, and reports itself to a
 * multi-type adapter as item type 4.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CashChargeOptionData(
    val cost: String,
    val time_length: String,
    val pre_time_length: String,
    val amount: String,
    var isSelected: Boolean = false
) : MultiItemEntity {

    override fun getItemType(): Int = 4
}
