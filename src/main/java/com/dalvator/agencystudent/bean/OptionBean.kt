/*
 * A named option with a selection flag and optional nested options, reported to a multi-type list
 * adapter as item type 1.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class OptionBean(var name:String,var value:String,var selected:Boolean =false,var secondOption:List<OptionBean>? = null):MultiItemEntity {

    override fun getItemType(): Int {
        return 1
    }
}
