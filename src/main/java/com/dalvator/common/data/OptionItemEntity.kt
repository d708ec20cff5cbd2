/*
 * Contract for a selectable option: id, display name and selection flag.
 */
package com.dalvator.common.data

//通用你选择集结构类
interface OptionItemEntity {
    val id: String
    val itemName: String
    fun itemIsSelected(): Boolean
    fun setSelect(isS: Boolean)
}
