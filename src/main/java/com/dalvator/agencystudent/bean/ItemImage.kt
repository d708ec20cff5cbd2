/*
 * Wraps a replaceable, nullable ImageEntity as a list row of type 1.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemImage(var image: ImageEntity?) : MultiItemEntity {
    override fun getItemType(): Int {
        return 1
    }

}
