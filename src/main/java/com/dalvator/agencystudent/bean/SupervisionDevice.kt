/*
 * Multi-item list row for a device, with a name and a resource id; the divider is shown unless
 * hideDivider is set.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SupervisionDevice(val name: String, val resId: Int, val hideDivider: Boolean = false) :
    MultiItemEntity {
    /**
     * Fixed at 9.
     */
    override fun getItemType(): Int {
        return 9
    }
}
