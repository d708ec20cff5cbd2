/*
 * Multi-item list row that holds only a name; its item type is always 8.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SupervisionSystem(val name: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return 8
    }
}
