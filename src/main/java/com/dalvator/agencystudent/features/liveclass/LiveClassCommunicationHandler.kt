/*
 * Receives callbacks from the signalling action engine and applies them to LiveClassActivity and
 * to the shared fields of LiveClassDataManager; the class keeps no state of its own beyond the
 * activity reference. Drawing batches reach the drawing view only once the activity reports
 * courseware downloaded, while status actions either refresh the teacher's last-active time or
 * wipe the board and reset user states. Numeric connection statuses drive the loading tip, error
 * tips and the network error dialog, gated by mCanShowRtcRtmNetworkErrorDialog and by
 * mRtmDisconnectedByUser, which setDisconnectedByUser sets and status 5 clears. Teacher presence
 * is judged from RTM and, when an RTC communicator exists, RTC; leave, rejoin and long-offline
 * callbacks use activity and data-manager flags so each handling sequence starts only once until
 * reset. It also answers the teacher's permission request with a peer-to-peer state message.
 */
package com.dalvator.agencystudent.features.liveclass

import android.widget.RelativeLayout
import android.widget.Toast
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.liveclass.ActionTeacherAnswerPermission
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.features.liveclass.data.BlackboardManager
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateCourseSessionStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.SCAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCControlClearAll
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout
import com.dalvator.agencystudent.features.liveclass.manager.ISignalActionTxnCallback
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every callback runs against the activity passed in here, reading and writing its public fields
 * and views, so the activity must outlive this handler.
 */
class LiveClassCommunicationHandler(val mActivity: LiveClassActivity) : ISignalActionTxnCallback {

    /**
     * 作用：
     *  更新本地状态，不影响房间状态的actions
     */
    override fun onReceiveStatusAction(action: SCAction) {
        handleStateActions(action)
    }

    /**
     *  处理状态指令：
     *  1.课程状态：记录老师活跃时间
     *  2.ClearAll：清空所有页面
     */
    private fun handleStateActions(action: SCAction) {
        if (action is ActionStateCourseSessionStatus) {
            // This timestamp is what teacherJustLeave compares against, so each course-session
            // status action extends the teacher's "recently active" window by another 10 seconds
            // from now.
            LiveClassDataManager.mTeacherActiveTimeStamp = System.currentTimeMillis()
        } else if (action is SCControlClearAll) {
            //重置教室用户状态
            Logger.i(mActivity.getLivingClassLog(LivingLogType.SIGNAL, "ClearAll"))
            clearAllPages()
        }
    }

    /**
     * 作用：重置本地房间/用户-action状态！
     */
    private fun clearAllPages() {
        Logger.d("Teacher crash/send ClearAll command/re-enter without keeping old drawing")
        // The sequence marker and BlackboardManager are reset together, so local board bookkeeping
        // restarts from the same empty state the views are about to show.
        mActivity.mLastBlackboardSequenceNumber = -1
        BlackboardManager.instance.clean()

        mActivity.mLiveClassDrawingViewHandler.downBlackboard(0)
        mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).clearAllPages()
        mActivity.mPanelManager.reset()//学生数据状态重置

        // Requires both teacher and own user data to be loaded; the !! throws otherwise. After the
        // views are cleared, synthetic CLEAR_ALL user states go through the normal event handler:
        // the teacher loses writing and this student's random-pick flag drops to 0.
        val teacherUid = LiveClassDataManager.mTeacherData!!.userID
        mActivity.mLiveClassEventHandler.onReceiveActionOfUserState(SuperActionUserState(userID = teacherUid, isWritingEnabled = false, cause = UserStateChangeCause.CLEAR_ALL, origin = "clearAll"))

        val myUid = LiveClassDataManager.mMyUserData!!.userID
        mActivity.mLiveClassEventHandler.onReceiveActionOfUserState(SuperActionUserState(userID = myUid, isRandomlyPicked = 0, cause = UserStateChangeCause.CLEAR_ALL, origin = "clearAll"))
    }

    /**
     *  1.课件未下载完成时不处理指令
     *  2.板书指令加入绘制队列
     *  3.fFirstDraw确定是第一次发送
     */
    override fun onReceiveSequenceAction(actions: ArrayList<SCDrawingAction>, fFirstDraw: Boolean, lateEnd: Boolean): Boolean {
        // Until courseware is downloaded, the batch is neither queued nor shown and the method
        // returns false; true means the actions were handed to the drawing view.
        if (mActivity.mDownloadCourseState) {
            val loadingContainer = mActivity.findViewById<RelativeLayout>(R.id.loadingContainer)
            // On the first batch the loading cover is hidden only if lateEnd is also true; later
            // batches hide it whenever it is still visible. Example: first batch with
            // lateEnd=false keeps the cover, and the next batch with fFirstDraw=false removes it.
            if (fFirstDraw) {
                Logger.i(mActivity.getLivingClassLog(LivingLogType.SIGNAL, "第一次发送指令(fFirstDraw:" + fFirstDraw + ",lateEnd:" + lateEnd + ",actionSize:" + actions.size + ")"))
                if (lateEnd) {
                    loadingContainer.beGone()
                }
            } else if (loadingContainer.isVisible()) {
                loadingContainer.beGone()
            }
            mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).enqueueDrawActions(actions)
            return true
        }
        return false
    }

    /**
     * 作用：
     *      离开追赶模式后，隐藏加载框并更新资源下载状态
     */
    override fun onLeaveLateChasingMode(): Boolean {
        // Uses the same download gate as onReceiveSequenceAction, returning false and leaving the
        // view untouched while courseware is not ready.
        if (mActivity.mDownloadCourseState) {
            val loadingContainer = mActivity.findViewById<RelativeLayout>(R.id.loadingContainer)
            if (loadingContainer.isVisible()) {
                loadingContainer.beGone()
            }
            mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).updateResourceDownloadState()
            return true
        }
        return false
    }

    override fun onLog(msg: String, logType: LivingLogType, priority: Int) {
        Logger.i(mActivity.getLivingClassLog(logType, msg))
    }

    override fun onSignalStateChange(status: Int) {
        // Codes 1 to 10 are handled below, each described by its log text; any other value falls
        // through with no effect.
        when (status) {
            1 -> {
                /**
                 *  STATUS_RTMUDP_PKG_LOSS_RECOVER  板书丢失情况恢复
                 */
                Logger.d("STATUS_RTMUDP_PKG_LOSS_RECOVER 板书丢失情况恢复")
                mActivity.mPanelManager.updateErrorTips()
            }
            2 -> {
                /**
                 *  STATUS_RTMUDP_PKG_LOSS_HIGH 我们检测到部分板书数据丢失，建议检查/更换网络或者退出重进
                 */
                Logger.d("STATUS_RTMUDP_PKG_LOSS_HIGH 我们检测到部分板书数据丢失，建议检查/更换网络或者退出重进")
                mActivity.mPanelManager.updateErrorTips("我们检测到部分板书数据丢失，建议检查/更换网络或者退出重进")
            }
            3 -> {
                //STATUS_NO_RTMUDP_PKG_TOOLONG
                Logger.d("rtm 重试五次后仍然链接失败")
                Logger.d("STATUS_NO_RTMUDP_PKG_TOOLONG We don't have one data package in the last 30s or rtm pkg in last 55s!")
                // The dialog appears only while mCanShowRtcRtmNetworkErrorDialog is true; status 5
                // sets it, and nothing in this class clears it.
                if (mActivity.mCanShowRtcRtmNetworkErrorDialog) {
                    mActivity.mRtcRtmNetworkErrorDialog.title(text = "网络数据连接中断，无法正常上课，您可以继续等待网络恢复或者退出重进。")
                    mActivity.mRtcRtmNetworkErrorDialog.show()
                }
            }
            4 -> {
                Logger.d("STATUS_RTM_LOGINING")

                mActivity.mSignalStateMsg = "正在登录"
                mActivity.showLoginLoadingTip()
            }
            5 -> {
                // Successful channel join: records the joined state, clears the user-disconnect
                // flag so a later drop shows the error again, re-enables the error dialog and
                // closes it if open.
                mActivity.mRtmJoinChannelState = true
                Logger.d("STATUS_RTM_IN_CHANNEL Rtm 链接成功")

                mActivity.mSignalStateMsg = "课堂准备中，请稍候..."
                mActivity.hideLoadingTip()
                if (LiveClassDataManager.mRtmDisconnectedByUser) LiveClassDataManager.mRtmDisconnectedByUser = false
                if (!mActivity.mSignalTimer) {
                    mActivity.mSignalTimer = true
                    Logger.d("dismiss mRtcRtmNetworkErrorDialog , SignalTimer true")
                }
                //rtm连接成功，清除error tips
                mActivity.mPanelManager.updateErrorTips()
                mActivity.mCanShowRtcRtmNetworkErrorDialog = true

                if (mActivity.mRtcRtmNetworkErrorDialog.isShowing) {
                    mActivity.mRtcRtmNetworkErrorDialog.dismiss()
                }
            }
            6 -> {
                Logger.d("STATUS_RTM_OUT_CHANNEL")
                mActivity.mRtmJoinChannelState = false
                //先判断是否是用户主动退出,是的话不做任何处理
                if (!LiveClassDataManager.mRtmDisconnectedByUser) {
                    mActivity.mSignalTimer = false

                    Logger.d("STATUS_RTM_OUT_CHANNEL rtm 连接失败")

                    if (mActivity.mCanShowRtcRtmNetworkErrorDialog) {
                        mActivity.mRtcRtmNetworkErrorDialog.title(text = "网络数据连接中断，无法正常上课，您可以继续等待网络恢复或者退出重进。")
                        mActivity.mRtcRtmNetworkErrorDialog.show()
                    }
                }
            }
            7 -> {
                /**板书正在同步*/
                Logger.d("STATUS_RTM_REQUEST_ACTION 正在同步数据")
                mActivity.mSignalStateMsg = "正在同步数据"
                // Same tip as status 4 but called with true and a different message.
                mActivity.showLoginLoadingTip(true)
            }
            8 -> {
                Logger.d("STATUS_RTM_DISCONNECT_REMOTE_LOGIN remote login with same ID")
                // Same-ID remote login is handled exactly like a direct kick-out callback.
                onKickedOut()
            }
            9 -> {
                /**
                 *  STATUS_RTM_LOGIN_FAILED_MULTIPLE_TIMES
                 */
                Logger.d("STATUS_RTM_LOGIN_FAILED_MULTIPLE_TIMES RTM 登录失败多次，强制退出，重新登录")

                if (mActivity.mCanShowRtcRtmNetworkErrorDialog) {
                    mActivity.mRtcRtmNetworkErrorDialog.title(text = "网络数据连接中断，无法正常上课，您可以继续等待网络恢复或者退出重进。")
                    mActivity.mRtcRtmNetworkErrorDialog.show()
                }
            }
            10 -> {
                Logger.d("STATUS_RTM_LOGIN_FAILED")

                // Unlike status 9, a plain login failure also clears the joined-channel state and
                // the signal timer before showing the dialog.
                mActivity.mRtmJoinChannelState = false
                mActivity.mSignalTimer = false
                Logger.d("STATUS_RTM_LOGIN_FAILED rtm 登录失败")

                if (mActivity.mCanShowRtcRtmNetworkErrorDialog) {
                    mActivity.mRtcRtmNetworkErrorDialog.title(text = "网络数据连接中断，无法正常上课，您可以继续等待网络恢复或者退出重进。")
                    mActivity.mRtcRtmNetworkErrorDialog.show()
                }
            }
        }
    }

    /**
     * 作用：
     *      消息发送成功后，作业消息触发作业提交成功处理
     */
    override fun onSendMsgSuccess(messageID: String) {
        // Only messages whose ID carries this prefix trigger success handling; all other sent
        // messages are ignored.
        if (messageID.startsWith("homework_id_")) {
            onSendHomeworkSuccess()
        }
    }

    /**
     *  作业成功提示：
     *  拍题 → 拍题提交成功
     *  其它 → 作业提交成功
     */
    private fun onSendHomeworkSuccess() {
        Logger.i(mActivity.getLivingClassLog(LivingLogType.SIGNAL, "作业提交成功"))
        when (mActivity.mTakePhotoType) {
            // Type 2 reports a question-photo upload, every other type a homework upload; both
            // need mUploadHomeworkEntity and its file_url set before the send completes, or the !!
            // throws.
            2 -> mActivity.mPanelManager.uploadQuestionSuccess(LiveClassDataManager.mCourseStatus.homeworkID, mActivity.mUploadHomeworkEntity?.file_url!!)
            else -> mActivity.mPanelManager.uploadHomeworkSuccess(LiveClassDataManager.mCourseStatus.homeworkID, mActivity.mUploadHomeworkEntity?.file_url!!)
        }
    }

    override fun dismissStatusDialog(status: Int) {
        // STATUS_NO_RTMUDP_PKG_TOOLONG
        if (status == 3) {
            Logger.d("dismiss 板书传输困难 warning dialog")
            mActivity.mRtcRtmNetworkErrorDialog.dismiss()
        }
    }

    override fun onSignalLoginSuccess() {
        Logger.d("[Agora.Rtm] LoginSuccess")
    }

    override fun onKickedOut() {
        val content = mActivity.getString(R.string.kicked_out_tip)
        // Shown with exit enabled and flagged as a kick-out, while the toast below explains the
        // 10-second limit.
        mActivity.showExitConfirmDialog(content = content, disableExit = false, teacherKickOut = true)

        mActivity.toast("该账户已在别处登录，10秒后自动退出直播间", Toast.LENGTH_LONG)

        // After 10000 ms the exit dialog is dismissed on the main thread; this block only
        // dismisses it and does not finish the activity.
        postRunInMain({
            mActivity.mExitDialog?.dismiss()
        }, 10000L)
    }

    override fun onAnswerPermissionRequested() {

        // A permanently denied permission is reported as -1 instead of its denial count, e.g.
        // camera always denied with three prior denials sends -1, not 3.
        var cameraDeniedTimes = if (LiveClassDataManager.mPermissionManager!!.alwaysDeniedCameraPermission()) -1 else LiveClassDataManager.mPermissionManager!!.getCameraDeniedTimes()
        var recordAudioDeniedTimes = if (LiveClassDataManager.mPermissionManager!!.alwaysDeniedRecordAudioPermission()) -1 else LiveClassDataManager.mPermissionManager!!.getRecordAudioDeniedTimes()

        // Picture-folder permission and its prompt count are always sent as 1 and 0; both version
        // fields go through getVersionNumberOfVersionName, so each name must have the x.y.z form.
        val permission = ActionTeacherAnswerPermission(
                userID = LoginManager.uid,
                cameraPermission = if (LiveClassDataManager.mPermissionManager!!.hasCameraPermission()) 1 else 0,
                pictureFolderPermission = 1,
                microphonePermission = if (LiveClassDataManager.mPermissionManager!!.hasRecordAudioPermission()) 1 else 0,
                appVersionNum = getVersionNumberOfVersionName(AppConfig.versionName),
                latestAppVersionNum = getVersionNumberOfVersionName(RemoteConfig.getLatestVersion()),
                lastBalance = LiveClassDataManager.mLastBalance,
                studentShowCameraPermissionCount = cameraDeniedTimes,
                studentShowPicFolderPermissionCount = 0,
                studentShowMicPermissionCount = recordAudioDeniedTimes,
                studentLostDataState = mActivity.mActionEngine.getStudentLostDataState()
        )
        //将本地权限状态点对点发送给老师
        mActivity.mActionEngine.sendPTPMsg(LiveClassDataManager.mCourseEntity!!.getTeacherID(), permission.toScMsg(), permission.scType)
    }

    /**
     *  通过rtm（以及rtc，如已创建）判断老师是否在教室
     */
    override fun teacherInRoomByRtcRtm(): Boolean = if (LiveClassDataManager.mRtcCommunicator != null) {
        // With an RTC communicator, the teacher counts as present if either channel reports so;
        // without one, only RTM decides.
        mActivity.mActionEngine.teacherInRoomByRtm() || LiveClassDataManager.mRtcCommunicator?.teacherInRoomByRtc() == true
    } else {
        mActivity.mActionEngine.teacherInRoomByRtm()
    }

    /**
     *  老师最近10秒内是否活跃
     * */
    override fun teacherJustLeave(): Boolean = System.currentTimeMillis() - LiveClassDataManager.mTeacherActiveTimeStamp < 10000

    /**
     * LiveClassDataManager.mIsHandlingTeacherAlwaysOffline 同步标志位
     */
    override fun onTeacherOfflineAndNoMsg() {
        // The flag is set before leaving, and nothing in this class clears it, so once handling
        // starts every later call returns immediately.
        if (LiveClassDataManager.mIsHandlingTeacherAlwaysOffline) return

        if (!teacherInRoomByRtcRtm()) {
            LiveClassDataManager.mIsHandlingTeacherAlwaysOffline = true
            leaveRoomIfTeacherIsNotInRoom()
        }
    }

    private fun leaveRoomIfTeacherIsNotInRoom() {
        //触发下课
        Logger.i(mActivity.getLivingClassLog(LivingLogType.SIGNAL, "下课"))
        // Reports the exit to the server first, passing "0" and the role's ordinal, then offers
        // the confirm dialog.
        mActivity.liveClassViewModel.pushExitState(LiveClassDataManager.mCourseEntity!!.getCourseID(),
                LiveClassDataManager.mCourseEntity!!.getCourseScheduleID(), "0", LiveClassDataManager.mCourseEntity!!.role().ordinal)
        val content = "老师不在直播间已经10分钟，10秒后会自动为你退出直播间，是否立即退出"
        mActivity.showExitConfirmDialog(content = content)
        // Runs on the activity's main-dispatcher scope: the activity finishes 10 seconds after the
        // toast whatever the user does with the dialog.
        mActivity.launch(Dispatchers.Main) {
            mActivity.toast("老师已经下课，自动退出直播间")
            delay(10000L)
            mActivity.finish()
        }
    }


    /**
     *  老师再次上线处理逻辑  (重置)
     */
    override fun onTeacherReJoin() {
        // Clearing the flag lets a later onTeacherLeaved run its handling again, and the engine's
        // leave timer started there is cancelled.
        if (mActivity.mIsHandlingTeacherLeave) {
            mActivity.mIsHandlingTeacherLeave = false
        }
        mActivity.mActionEngine.cancelTeacherLeaveTimeCheck()
    }

    /**
     *  判断老师离开后处理逻辑，
     *      修改学生端逻辑
     */
    override fun onTeacherLeaved() {
        Logger.d("onTeacherLeaved  ----  teacherInRoomByRtcRtm:${teacherInRoomByRtcRtm()} ,mIsHandlingTeacherLeave:${mActivity.mIsHandlingTeacherLeave}")
        // Skips when a leave is already being handled or either channel still sees the teacher;
        // the flag is set before any side effect so repeated callbacks do nothing.
        if (mActivity.mIsHandlingTeacherLeave || teacherInRoomByRtcRtm()) return
        Logger.d("onTeacherLeaved  ----  AlreadyQuit . ")

        mActivity.mIsHandlingTeacherLeave = true

        // Refreshes the teacher's row only if the user-list fragment exists.
        mActivity.mLiveClassUserListFragment?.updateUserState(LiveClassDataManager.mTeacherData!!.userID)

        // Starts the engine's leave timer that onTeacherReJoin cancels.
        mActivity.mActionEngine.teacherLeaveTimeCheck()

        mActivity.updateStudentStatusOnTeacherLeave()
        mActivity.stopFullScreenPlaying()

        // Releases the video card's player only when a video card is present.
        mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.getVideoCard()?.hidePlayerAndReleaseVideoResource()
    }

    /**
     *  版本名（x.y.z）转换为版本号：x * 10000 + y * 100 + z
     */
    fun getVersionNumberOfVersionName(versionName: String): Int {
        // Parts after the third are ignored; fewer than three parts throws
        // IndexOutOfBoundsException and a non-numeric part NumberFormatException. Example:
        // "3.12.5" gives 30000 + 1200 + 5 = 31205.
        val l = versionName.split(".")
        return l[0].toInt() * 10000 + l[1].toInt() * 100 + l[2].toInt()
    }

    override fun onStudentLeaved(userId: String) {
        // Every presence, media, hand, stage and writing flag is set off in one RTC-caused state,
        // routed through the same event handler as teacher-sent states.
        val state = SuperActionUserState(userID = userId, isInTheVideoRoom = false, isVideoON = false, isRandomlyPicked = 0,
                isAudioON = false, isHandRaised = false, isOnStage = false, isWritingEnabled = false,
                cause = UserStateChangeCause.RTC, origin = "onStudentLeaved")
        mActivity.mLiveClassEventHandler.onReceiveActionOfUserState(state)
    }

    override fun setDisconnectedByUser() {
        // Read by status 6 to suppress the error dialog and cleared again by status 5.
        LiveClassDataManager.mRtmDisconnectedByUser = true
    }

    override fun onChannelUserJoined(account: String) {
        // Needs teacher data loaded; a teacher joining the RTM channel is forwarded to the RTC
        // join handler with the "rtm_for_now" tag.
        val teacherId = LiveClassDataManager.mTeacherData!!.userID
        if (account == teacherId) {
            mActivity.mLiveClassEventHandler.onUserJoinedRtc(account, "rtm_for_now")
        } else {
            LiveClassDataManager.getCourseParticipants().map { it.userID }.contains(account)
        }
    }
}
