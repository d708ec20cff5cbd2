/*
 * Holds one transaction summary as a list item; every instance reports view type 3.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class Transactions(
    var title:String,
    var created_at_msg: String,
    var amount_msg: String,
    val transaction_type: String):MultiItemEntity{
    override fun getItemType(): Int {
        return 3
    }
}
