/*
 * Parcelable control for random picking: a RANDOM state, optional candidate user IDs and the
 * picked ID.
 */
package com.dalvator.agencystudent.bean.liveclass

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SuperActionControlOfRandom(
    var randomState: RANDOM,
    var userIDs:List<String>? = null,
    var userIDPicked:String? = null
) : SuperActionControl, Parcelable {

    /**
     * Values that randomState can take; both ID fields default to null.
     */
    enum class RANDOM{CLOSE, SETUP, ROLL, UNPICK, PICK, COMPLETE, EXIT}

}
