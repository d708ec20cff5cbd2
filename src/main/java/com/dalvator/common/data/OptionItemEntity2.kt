/*
 * Same selectable-option contract as OptionItemEntity, plus a second name.
 */
package com.dalvator.common.data

//通用你选择集结构类
interface OptionItemEntity2{
    val id: String
    val itemName: String
    val itemSceondName: String
    fun itemIsSelected(): Boolean
    fun setSelect(isS: Boolean)
}
