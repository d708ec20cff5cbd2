/*
 * A text material entry whose list view type is whatever type holds, 0 unless set.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class MaterialText(
    var text: String?,
    var type: Int = 0
):MultiItemEntity, Serializable {
    override fun getItemType(): Int {
      return type
    }
}
