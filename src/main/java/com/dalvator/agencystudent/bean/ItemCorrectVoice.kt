/*
 * Wraps a CorrectItem with a mutable playing flag as list row type 9.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemCorrectVoice(val correctItem: CorrectItem, var isPlaying: Boolean) : MultiItemEntity {
    override fun getItemType(): Int {
        return 9
    }

}
