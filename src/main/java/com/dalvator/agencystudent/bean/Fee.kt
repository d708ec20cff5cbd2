/*
 * Parcelable fee group made of a nullable title and a nullable list of Item.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Fee constructor(var title: String?, var items: List<Item>?) : Parcelable
