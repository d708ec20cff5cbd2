/*
 * A key/value note row reported to a multi-type list adapter as item type 3.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class Notes(var key:String,var value:String):MultiItemEntity {

    override fun getItemType(): Int {
        return 3
    }
}
