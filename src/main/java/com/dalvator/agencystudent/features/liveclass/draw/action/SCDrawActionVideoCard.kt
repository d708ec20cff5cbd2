/*
 * Holds video-card playback and layout state and serializes it into a bracketed comma list that
 * begins with -1.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.common.utils.Logger

class SCDrawActionVideoCard : SCDrawingAction(actionType = 0xA4) {
    var mTopIndex: Int = 0
     var mPlayState: Int = 0
     var mDrawingWidth: Int = 0
     var mDrawingHeight: Int = 0
     var mPlayerWidth: Int = 0
     var mPlayerHeight: Int = 0
     var mPlayerStartX: Int = 0
     var mPlayerStartY: Int = 0
     var mPlayerCurrent: Long = 0

    var mDrawPathID: Long = 0

    var mImageUrl: String = "ImageUrl"

    override fun toString(): String {
        // Field order here is the wire layout; mImageUrl prints the literal "ImageUrl" unless it
        // has been assigned.
        var string =
            """[-1,$mActionType,$mPlayState,$mTopIndex,$mDrawPathID,$mDrawingWidth,$mDrawingHeight,$mPlayerWidth,$mPlayerHeight,$mPlayerStartX,$mPlayerStartY,$mPlayerCurrent,$mImageUrl]"""

        // Every toString call writes a debug log line, including calls made only for string
        // building.
        Logger.d("LiveBroadcast: VideoCard --$string")
        return string
    }
}
