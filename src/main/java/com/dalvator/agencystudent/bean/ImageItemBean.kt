/*
 * Holds a read-only image url with its width and height as a list row of view type 0.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * describe:  带宽高的单张image展示 item
 */
class ImageItemBean(
    val imageUrl: String,
    val width: Int,
    val height: Int
): MultiItemEntity {
    override fun getItemType(): Int = 0
}
