/*
 * Control carrying one user's string ID, made Parcelable by @Parcelize.
 */
package com.dalvator.agencystudent.bean.liveclass

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SuperActionControlAskPermission(
    var userID: String
) : SuperActionControl, Parcelable
