package com.dalvator.agencystudent.bean

/**
 * Type codes for the image picker list; the add-image slot uses 0, a real image uses 1.
 */
object SelectImgViewType {
    const val TYPE_IMG = 1//图片 类型标识
    const val TYPE_ADD_IMG = 0//添加图片 类型标识
}
