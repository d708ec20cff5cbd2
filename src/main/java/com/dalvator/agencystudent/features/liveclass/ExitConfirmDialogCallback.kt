package com.dalvator.agencystudent.features.liveclass

/**
 * 退出确认: the exit dialog's confirm button. Tells the server the student left the class and
 * closes the class.
 */
internal class ExitConfirmDialogCallback(private val activity: LiveClassActivity) : () -> Unit {
    override fun invoke() {
        // Cleared first so a later exit request can open a fresh dialog.
        activity.mExitDialog = null
        LiveClassDataManager.mCourseEntity?.let {
            activity.liveClassViewModel.pushExitState(it.getCourseID(), it.getCourseScheduleID(), "0", it.role().ordinal)
        }
        activity.finish()
    }
}
