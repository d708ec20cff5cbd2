/*
 * Pairs a VideoInfo with an Int padding as list row type 13.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemVideo(val video: VideoInfo,val padding:Int) : MultiItemEntity {
    override fun getItemType(): Int {
        return 13
    }

}
