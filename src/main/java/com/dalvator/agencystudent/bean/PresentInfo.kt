package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 奖励文件
 */
@Parcelize
data class PresentInfo(var title: String,
                       var content: String,
                       var url: String,
                       var isShown: Int = 0) : Parcelable
