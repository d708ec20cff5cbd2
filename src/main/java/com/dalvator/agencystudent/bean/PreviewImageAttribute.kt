/*
 * Parcelable image size, with width and height kept as nullable strings that default to empty.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PreviewImageAttribute(
        var width: String? = "",
        var height: String? = ""
) : Parcelable
