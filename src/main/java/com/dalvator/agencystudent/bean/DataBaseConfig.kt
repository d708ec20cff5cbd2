/*
 * Parcelable holder for two nullable strings that can be passed between Android components.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DataBaseConfig constructor(var databaseConfig: String?, var essenceValidity: String?) : Parcelable
