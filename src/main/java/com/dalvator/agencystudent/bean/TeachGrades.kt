/*
 * Titled group of grade title items; the item list may be null.
 */
package com.dalvator.agencystudent.bean

data class TeachGrades(var title: String, var items: MutableList<TitleItem>?)
