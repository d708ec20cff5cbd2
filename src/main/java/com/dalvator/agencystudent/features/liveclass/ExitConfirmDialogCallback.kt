package com.dalvator.agencystudent.features.liveclass

import com.dalvator.agencystudent.features.liveclass.config.LiveClassState
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig

/**
 * 退出确认: the exit dialog's confirm button. Sends the time billed so far (when charging is on),
 * tells the server the student left the class and closes the class.
 */
internal class ExitConfirmDialogCallback(private val activity: LiveClassActivity) : () -> Unit {
    override fun invoke() {
        // Cleared first so a later exit request can open a fresh dialog.
        activity.mExitDialog = null
        // Without a cached course, nothing is reported and the page just closes.
        LiveClassDataManager.mCourseEntity?.let {
            // Sent here and not from onDestroy, where the view model is already cleared.
            if (RemoteConfig.isChargeOn()) {
                pushClassInterval(it, activity.liveClassViewModel, LiveClassState.LIVE_CLASS_STATE_LEAVE, true)
            }
            // "0" marks leaving, while initialize pushed "1" on entry.
            activity.liveClassViewModel.pushExitState(it.getCourseID(), it.getCourseScheduleID(), "0", it.role().ordinal)
        }
        activity.finish()
    }
}
