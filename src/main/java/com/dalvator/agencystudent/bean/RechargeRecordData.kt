/*
 * Holds one recharge transaction for a record list and reports the recharge view type, so a
 * multi-item adapter can choose the matching row layout.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class RechargeRecordData(var created_at: String, var amount: String, var payment_type: String, var order_number: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return RecordViewType.RECHARGE_RECORD
    }
}
