/*
 * Holds a chat message, timestamped at creation by default, that serializes itself to JSON with
 * Gson and reports scType as its list item type.
 */
package com.dalvator.agencystudent.bean.liveclass

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson

data class ActionMessage(
    var scMsg: String,
    var scType: Int,
    val scRec: String,
    val scTm: Long = System.currentTimeMillis()
) : CDrawingAction(-1), MultiItemEntity {

    fun toJson(): String {
        return Gson().toJson(this)
    }

    override fun getItemType(): Int {
        return scType
    }
}
