/*
 * Carries one transaction record as a list item; its view type is itemType, or 0 when unset.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TransactionData (
    var created_at: String,
    var amount: String,
    var course_content: String,
    var duration: String,
    var device: String,
    var span: String,
    var course_scheduel_id: String,
    @get:JvmName("getItemType_2")
    var itemType:Int?=null,
    var phoneNumber: String? = null
):MultiItemEntity{
    /**
     * The property getter is renamed with JvmName so it does not clash with this method on the
     * JVM.
     */
    override fun getItemType(): Int {
        return if (itemType == null) 0 else itemType!!
    }
}
