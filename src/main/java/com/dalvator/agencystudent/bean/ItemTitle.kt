/*
 * Holds a fixed title string as a list row of type 10.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemTitle(val title: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return 10
    }

}
