/*
 * Routes live class UI actions to the activity registered through init: numbered internal events,
 * dialogs, the network quality popup, eye protection mode and camera switching. Several methods
 * dereference mActivity with !!, so they throw if init was not called or releaseAll has already
 * run. Popup content comes from LiveClassDataManager user records, which calculateNetworkDetails
 * turns into status codes and text, and the popup uses 0 as the own user's key. switchCamera works
 * only on the given user data and the RTC communicator and never touches the activity.
 */
package com.dalvator.agencystudent.features.liveclass

import android.view.View
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.agencystudent.bean.liveclass.Direction
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.features.liveclass.data.LiveClassEventManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassTimerRecord
import com.dalvator.agencystudent.features.liveclass.data.calculateNetworkDetails
import com.dalvator.agencystudent.features.liveclass.data.getTextureView
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.utils.Logger

object LiveClassBehaviorManager {
    /**
     * Set by init and cleared by releaseAll; because this is an object field, every caller shares
     * one value.
     */
    var mActivity: LiveClassActivity? = null
    fun init(activity: LiveClassActivity) {
        mActivity = activity
    }

    fun releaseAll() {
        mActivity = null
    }

    /**
     * Dispatches on eventType, so codes with no branch, such as 7 or anything above 16, are
     * ignored. Branches that need data or text first check its type or that it is non-empty, and
     * otherwise do nothing.
     */
    fun receiveInternalEvent(event: InternalEvent) {
        when (event.eventType) {
            // audio switched in the settings window
            1 -> {
                // The Boolean becomes the own user's audio state with cause SELF, and the origin
                // string carries the value for tracing.
                if (event.data is Boolean) {
                    mActivity!!.mLiveClassEventHandler.onReceiveActionOfUserState(
                        SuperActionUserState(
                            LoginManager.uid,
                            isAudioON = event.data as Boolean,
                            cause = UserStateChangeCause.SELF,
                            origin = "SettingWindow.isAudioOpen(${event.data})"
                        )
                    )
                }
            }
            // video switched in the side bar
            2 -> {
                if (event.data is Boolean) {
                    mActivity!!.mLiveClassEventHandler.onReceiveActionOfUserState(
                        SuperActionUserState(
                            LoginManager.uid,
                            isVideoON = event.data as Boolean,
                            cause = UserStateChangeCause.SELF,
                            origin = "LiveClassSideBar.isVideoON(${event.data})"
                        )
                    )
                }
            }
            3 -> {
                mActivity!!.doScreenShot()
            }
            4 -> {
                // Zoom toggles only after the drawing layout's data source is initialized; before
                // that, the event is dropped.
                if (mActivity!!.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.dataSource.isInitialized())
                    mActivity!!.switchZoomViewing()
            }
            5 -> {
                mActivity!!.doExitRoom()
            }
            6 -> {
                mActivity!!.hideNavigationBar()
            }
            8 -> {
                // Codes 8 and 9 differ only in the argument they pass to doTakePhoto.
                mActivity!!.doTakePhoto(1)
            }
            9 -> {
                mActivity!!.doTakePhoto(2)
            }
            10 -> {
                // The attribute is the current time in milliseconds, then a bracketed list ending
                // in the own uid, for example 123,[0,110,42] for uid 42 at time 123. It is sent
                // with type 3, as in code 13.
                var msgAttr = "${System.currentTimeMillis()},[0,110,${LoginManager.uid}]"
                mActivity!!.doSendSignalInstantMessage(msgAttr, 3, "SuperActionBehaviorSendMsg")
            }
            11 -> {
                // Null or empty text sends nothing; otherwise the text goes out unchanged with
                // type 5.
                if (!event.text.isNullOrEmpty()) {
                    mActivity!!.doSendSignalInstantMessage(
                        event.text!!,
                        5,
                        "SuperActionBehaviorSendMsg"
                    )
                }
            }
            12 -> {
                if (!event.text.isNullOrEmpty()) {
                    // Same as code 11, but sent with type 2.
                    mActivity!!.doSendSignalInstantMessage(event.text!!, 2, "SuperActionBehaviorSendMsg")
                }
            }
            13 -> {
                if (!event.text.isNullOrEmpty()) {
                    // Uses the same timestamped form as code 10, with 116 and the event text in
                    // place of 110 and the uid.
                    val msgAttr = "${System.currentTimeMillis()},[0,116,${event.text}]"
                    mActivity!!.doSendSignalInstantMessage(msgAttr, 3, "SuperActionBehaviorSendMsg")
                }
            }
            14 -> {
                if (event.data is SCBrushColor) {
                    // The view is looked up on every event, and a missing drawingView throws when
                    // the setter is called.
                    mActivity!!.findViewById<DrawingViewLayout>(R.id.drawingView).setWritePanelColor(event.data as SCBrushColor)
                }
            }
            15 -> {
                if (event.data is SCBrushMode) {
                    mActivity!!.findViewById<DrawingViewLayout>(R.id.drawingView).setWritePanelMode(event.data as SCBrushMode)
                }
            }
            // scroll the drawing board by half its height
            16 -> {
                if (event.data is Direction) {
                    when (event.data) {
                        // With drawingViewHeight 801, UP scrolls by -400 and DOWN by 400, because
                        // integer division drops the remainder.
                        Direction.UP -> mActivity!!.scrollByOffset(-mActivity!!.drawingViewHeight / 2)
                        Direction.DOWN -> mActivity!!.scrollByOffset(mActivity!!.drawingViewHeight / 2)
                    }
                }
            }
        }
    }

    fun showIKnowDialog(msg: String) {
        // The dialog gets an empty title and a fixed button label; the instance is not stored
        // here.
        SingleButtonDialog(mActivity!!, "", msg, "我知道了")
    }

    fun gotoCharge() {
        // Unlike the event dispatcher, this returns quietly when no activity is registered.
        if (mActivity == null) return
        Navigator.showPayOrderActivity(mActivity!!)
        // The activity is finished after the payment screen is started, so the live class does not
        // stay behind it.
        mActivity!!.finish()
    }

    /**
     * Other ids pass through unchanged, and the lookup requires mMyUserData to be set, or it
     * throws.
     */
    fun closeNetworkQualityWindow(userId: String) {
        // the own user's window is keyed as "0"
        mActivity!!.mLiveClassNetworkQualityWindow.dismiss(if (userId == LiveClassDataManager.mMyUserData!!.userID) "0" else userId)
    }

    fun showNetworkQualityWindow(view: View?, userData: LiveClassUserData) {
        if (view == null) return
        // The details depend on the course role and on whether the class is low price.
        val networkDescInfo = userData.calculateNetworkDetails(LiveClassDataManager.mCourseEntity!!.role(), LiveClassDataManager.isLowPrice())
        // Any other user's id must parse as an Int, or toInt throws NumberFormatException.
        val statsUserId = if (userData.isMy) 0 else userData.userID.toInt()
        // Statuses 0 and 1 show only a single network note; any other status shows network, video
        // and audio rows, each with its own status and text.
        if (1 == networkDescInfo.mNetworkStatus || networkDescInfo.mNetworkStatus == 0) {
            mActivity!!.mLiveClassNetworkQualityWindow.setSingleNote(statsUserId, networkDescInfo.mNetworkString).showOrDismissPop(view)
        } else {
            mActivity!!.mLiveClassNetworkQualityWindow.setContent(statsUserId, networkDescInfo.mNetworkStatus,
                networkDescInfo.mNetworkString, networkDescInfo.mVideoStatus, networkDescInfo.mVideoString,
                networkDescInfo.mAudioStatus, networkDescInfo.mAudioString).showOrDismissPop(view)
        }
    }

    fun updateNetworkQualityWindow(uid: Int) {
        // This bails out on a missing, finishing or destroyed activity, and also when the popup
        // for this uid is not showing, so it only refreshes an open popup.
        if (mActivity == null || mActivity!!.isFinishing || mActivity!!.isDestroyed) {
            return
        }
        if (!mActivity!!.mLiveClassNetworkQualityWindow.isShowing(uid)) {
            return
        }
        // The teacher id is checked first. Then 0 or the own id selects the own user, and any
        // other uid is looked up in mFrontSeatUserDataMap by its decimal string, which may give
        // null.
        val userData = when(uid) {
            LiveClassDataManager.mTeacherData!!.userID.toInt() -> {
                LiveClassDataManager.mTeacherData
            }
            0, LiveClassDataManager.mMyUserData!!.userID.toInt() -> {
                LiveClassDataManager.mMyUserData
            }
            else -> {
                LiveClassDataManager.mFrontSeatUserDataMap[uid.toString()]
            }
        }
        val networkDescInfo = userData?.calculateNetworkDetails(LiveClassDataManager.mCourseEntity!!.role(), LiveClassDataManager.isLowPrice())
        // A null user leaves networkDescInfo null, so neither branch runs and the popup keeps its
        // old content. Unlike showNetworkQualityWindow, this updates content without calling
        // showOrDismissPop.
        if (1 == networkDescInfo?.mNetworkStatus || networkDescInfo?.mNetworkStatus == 0) {
            mActivity!!.mLiveClassNetworkQualityWindow.setSingleNote(uid, networkDescInfo.mNetworkString)
        } else if (networkDescInfo != null) {
            mActivity!!.mLiveClassNetworkQualityWindow.setContent(uid, networkDescInfo.mNetworkStatus,
                networkDescInfo.mNetworkString, networkDescInfo.mVideoStatus, networkDescInfo.mVideoString,
                networkDescInfo.mAudioStatus, networkDescInfo.mAudioString)
        }
    }

    fun changeEyeProtectionMode(checked: Boolean) {
        Logger.d("是否打开护眼模式：$checked")
        // Nothing happens when no activity is registered, though the choice is still logged.
        mActivity?.let {
            if (checked) {
                it.openEye()
            } else {
                it.closeEye()
            }
        }
    }

    fun switchCamera(userData: LiveClassUserData) {
        // The flag is flipped first, so the records, the RTC call and the mirror setting all see
        // the new camera; the front camera turns mirroring on.
        userData.useFrontCamera = !userData.useFrontCamera
        if (userData.useFrontCamera) {
            LiveClassEventManager.recordSwitchFrontCamera()
            LiveClassTimerRecord.switchFrontCamera()
        } else {
            LiveClassEventManager.recordSwitchBackCamera()
            LiveClassTimerRecord.switchBackCamera()
        }
        // If no RTC communicator exists, this call is skipped, but the flag and records are
        // already updated.
        LiveClassDataManager.mRtcCommunicator?.switchCamera(userData.useFrontCamera)
        userData.getTextureView()?.setMirror(userData.useFrontCamera)
    }
}
