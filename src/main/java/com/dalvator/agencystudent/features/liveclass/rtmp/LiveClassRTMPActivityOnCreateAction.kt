/*
 * Takes a camera or video action type and state, derives a translated state through
 * ActionStateCameraVideo, and builds a description from the logged-in uid, type and state. invoke
 * returns Unit.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateCameraVideo
import com.dalvator.agencystudent.utils.LoginManager

@Suppress("ClassName", "UnnecessaryVariable")
internal object LiveClassRTMPActivityOnCreateAction : Function2<Int,Int,Unit> {
    override fun invoke(type: Int, state: Int) {
        val translateState = ActionStateCameraVideo.translateState(type, state)
        val logString =
            ActionStateCameraVideo(LoginManager.uid, type, state).toString()
    }
}
