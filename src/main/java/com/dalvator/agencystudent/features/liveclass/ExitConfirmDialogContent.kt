/*
 * Builds the exit-confirmation dialog for the live class screen as an extension on
 * LiveClassActivity. It stores the dialog in mExitDialog, so a call made while that dialog is
 * showing, or while the activity is finishing, does nothing.
 */
package com.dalvator.agencystudent.features.liveclass

import com.dalvator.agencystudent.R
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.utils.Logger
import com.tencent.bugly.crashreport.CrashReport

internal fun LiveClassActivity.showExitConfirmContent(
    tip: String,
    needShowGradeClassDialog: Boolean,
    kickedOut: Boolean
) {
    try {
        if (isFinishing || (mExitDialog?.isShowing() == true)) return
        // Button labels depend on kickedOut: a kicked-out user gets the auto-close notice on the
        // left and no right label, and otherwise the labels are cancel and yes.
        val err = if (kickedOut) getString(R.string.automatically_closes_after_ten_seconds) else getString(R.string.cancel)
        val errBtn = if (kickedOut) "" else getString(R.string.yes)
        mExitDialog = TwoButtonDialog(this, tip,
            leftText = err,
            confirmCallback = ExitConfirmDialogCallback(this),
            rightText = errBtn)
    } catch (e: Exception) {
        e.printStackTrace()
        CrashReport.postCatchedException(e)
    } finally {
        // This runs in finally, so every call is logged, including early returns and calls that
        // threw.
        Logger.i(getLivingClassLog(LivingLogType.NATIVE, "退出弹窗 $tip $needShowGradeClassDialog $kickedOut"))
    }
}
