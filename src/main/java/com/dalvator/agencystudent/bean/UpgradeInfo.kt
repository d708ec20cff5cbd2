/*
 * Describes an available upgrade, with version names and codes kept as strings, and compares them
 * against a given version code. Its parcel form writes five strings and then the UpgradeContent
 * fields inline, so createFromParcel must read them back in that same order.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import cn.renrezo.android.ktx.core.utils.ofInt

data class UpgradeInfo(
    var upgradeVersion: String?,
    var upgradeVersionCode: String?,
    var currentVersion: String?,
    var currentVersionCode: String?,
    var upgradeCode: String?,
    var upgradeContent: UpgradeContent
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<UpgradeInfo> {
        override fun createFromParcel(parcel: Parcel): UpgradeInfo {
            return UpgradeInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                UpgradeContent.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<UpgradeInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 返回是否更新状态
     * @param versionCode Int
     * @return Pair<Boolean, Boolean>
     */
    fun isUpgrade(versionCode: Int): Pair<Boolean, Boolean> {
        // Example: for versionCode 3, upgradeVersionCode 5 gives (true, true); upgradeVersionCode
        // 3 with currentVersionCode 4 gives (true, false); both at most 3 gives (false, false).
        return if (upgradeVersionCode.ofInt() > versionCode) {
            Pair(true, true)
        } else if (currentVersionCode.ofInt() > versionCode) {
            Pair(true, false)
        } else {
            Pair(false, false)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(upgradeVersion)
        dest.writeString(upgradeVersionCode)
        dest.writeString(currentVersion)
        dest.writeString(currentVersionCode)
        dest.writeString(upgradeCode)
        // Writes the content fields directly after upgradeCode, which createFromParcel relies on.
        upgradeContent.writeToParcel(dest, 0)
    }
}
