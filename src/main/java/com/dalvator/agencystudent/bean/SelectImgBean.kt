/*
 * One picked image: a local path, an optional server URL, an adapter view type, and an upload
 * status that starts at 0.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SelectImgBean(
    var localPath: String,
    var serviceUrl: String?,
    var itemViewType: Int,//子类型
    var submitToServiceStatus: Int = 0//上传状态
) : MultiItemEntity {
    /**
     * The view type comes from the caller, so one adapter can mix several item layouts.
     */
    override fun getItemType(): Int
        = itemViewType
}
