/*
 * Extension on LiveClassRTMPActivity that builds the exit confirmation dialog. The button labels
 * depend on kickedOut. The dialog's final lambda argument, when it fires, clears the stored
 * dialog, records a charge interval if RemoteConfig reports charging on, marks the class as quit,
 * may report the exit state, and finishes the activity. Errors while building the dialog are
 * reported to crash reporting instead of propagating.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.LivingLogType
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.Logger
import com.tencent.bugly.crashreport.CrashReport

// Opens the exit dialog unless one is already showing; the attempt is always logged.
internal fun LiveClassRTMPActivity.showExitConfirmDialogBody(tip: String, needShowGradeClassDialog: Boolean, kickedOut: Boolean) {
    // The outer try holds only the finally, so the log runs whether the dialog was shown, skipped
    // or failed with a caught exception.
    try {
        try {
            // No dialog is built while the activity is finishing.
            if (!isFinishing) {
                if (mExitDialog == null || !mExitDialog!!.isShowing()) {
                    // switch on kickedOut chooses between two label sets: the auto-close text with
                    // an empty second label, or the cancel and yes pair.
                    mExitDialog = TwoButtonDialog(this,
                        tip,
                        "",
                        switch(kickedOut,
                            getString(R.string.automatically_closes_after_ten_seconds),
                            getString(R.string.cancel)
                        ),
                        switch(kickedOut,
                            "",
                            getString(R.string.yes)
                        ),
                        false,
                        null,

                        {
                            // The reference is cleared first so that a later call can build a new
                            // dialog.
                            mExitDialog = null
                            if (RemoteConfig.isChargeOn()) {
                                exitLiveClassPushLiveInterval()
                                Logger.d("点击确定按钮退出(收费中)")
                            } else {
                                Logger.d("点击确定按钮")
                            }

                            mQuitTheClass = true

                            // Both branches finish the activity. Only this one first pushes the
                            // exit state, with actionType "0" and the role ordinal taken from
                            // LiveClassDataManager.mCourseEntity.
                            if (needShowGradeClassDialog) {
                                liveClassViewModel.pushExitState(
                                    courseID = LiveClassDataManager.mCourseEntity!!.getCourseID(),
                                    courseScheduleID = LiveClassDataManager.mCourseEntity!!.getCourseScheduleID(),
                                    actionType = "0",
                                    bystander = LiveClassDataManager.mCourseEntity!!.role().ordinal
                                )
                                finish()
                            } else {
                                finish()
                            }
                        })

                }
            }
        } catch (e: Exception) {
            // The exception is printed and sent to Bugly. If the constructor threw, mExitDialog
            // keeps its previous value.
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    } finally {
        Logger.i(
            getLivingClassLog(
                type = LivingLogType.NATIVE,
                log = "退出弹窗 $tip $needShowGradeClassDialog $kickedOut"
            )
        )
    }
}
