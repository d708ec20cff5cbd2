/*
 * Parcelable preview image whose URL Gson reads from "file_url", with optional width and height
 * attributes.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PreviewImage(@SerializedName("file_url")
                        var fileUrl: String? = "",
                        var attribute: PreviewImageAttribute?) : Parcelable
