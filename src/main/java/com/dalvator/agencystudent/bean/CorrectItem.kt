/*
 * Describes one list entry whose view type comes from its format code, with optional media and
 * text fields.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CorrectItem(
    var formatType:String
) : MultiItemEntity{
    var file: String? = null
    var voiceDuration: Float = 0.0f
    var comment: String? = null
    var videoHeadImg:String? = null
    var width: Int = 0
    var height: Int = 0
    override fun getItemType(): Int {
        // Format codes "1" to "4" map to view types 7, 8, 14 and 9; any other code, such as "5",
        // gives 1000000.
        when (formatType) {
            "1" -> return 7
            "2" -> return 8
            "3" -> return 14
            "4" -> return 9
            else -> return 1000000
        }
    }
}
