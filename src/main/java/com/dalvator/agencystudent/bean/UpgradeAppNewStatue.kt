/*
 * Tracks the version code at which the upgrade red dot was last recorded and whether it was
 * clicked, and is passed between Android components as a Parcelable.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class UpgradeAppNewStatue(var versionCode: Int = 0,var isRedDotClicked: Boolean = false) : Parcelable{

    companion object CREATOR : Parcelable.Creator<UpgradeAppNewStatue> {
        override fun createFromParcel(parcel: Parcel): UpgradeAppNewStatue {
            // Reads in the same order writeToParcel writes; any non-zero int becomes true.
            return UpgradeAppNewStatue(parcel.readInt(),parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<UpgradeAppNewStatue?> {
            return arrayOfNulls(size)
        }
    }

    fun isShowRedDot(upgradeVersionCode : Int):Boolean{
        // With versionCode 5 and clicked true, upgrade code 6 shows the dot and 5 does not; with
        // clicked false, 5 shows it too.
        return upgradeVersionCode> versionCode || (upgradeVersionCode == versionCode && !isRedDotClicked)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(versionCode)
        dest.writeInt(if (isRedDotClicked) 1 else 0)
    }
}
