/*
 * Logs the raw message, then builds a medal control action whose first comma-separated field is
 * the user ID.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.common.utils.Logger

data class ActionSendMetal(
    var userID: String,
    var isGold: Boolean,
    var scType: Int,
    var actionType: Int,
    var mMedalType: Int
) : SCControlAction(117) {
    companion object {
        fun createContent(
            msgContent: String,
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): ActionSendMetal {
            Logger.d("msgContent =" + msgContent)
            val split = msgContent.split(",")
            // The untrimmed second field sets both flags. "1" gives isGold true and mMedalType 1,
            // "2" gives false and 2, and a missing or non-numeric field gives false and 1.
            return ActionSendMetal(
                split[0],
                split.getOrNull(1) == "1",
                scType,
                actionType,
                mMedalType = split.getOrNull(1)?.toIntOrNull() ?: 1
            )
        }
    }
}
