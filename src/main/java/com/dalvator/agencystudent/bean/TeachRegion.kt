/*
 * Titled group of region title items; the item list may be null.
 */
package com.dalvator.agencystudent.bean

data class TeachRegion(var title: String, var items: MutableList<TitleItem>?)
