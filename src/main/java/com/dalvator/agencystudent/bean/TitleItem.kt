/*
 * Plain mutable holder pairing a title with its id string.
 */
package com.dalvator.agencystudent.bean

data class TitleItem(var title: String,var id: String)
