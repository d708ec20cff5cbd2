/*
 * Declares the callbacks that the signalling side calls on its host. They cover connection and
 * login state, being kicked out, users joining and leaving, teacher presence queries, status
 * dialogs, sent-message confirmations and log lines. Parsed actions are delivered in two ways:
 * drawing actions arrive as a list through onReceiveSequenceAction, and single SCAction items
 * arrive through onReceiveStatusAction.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import com.dalvator.agencystudent.features.liveclass.LivingLogType
import com.dalvator.agencystudent.features.liveclass.draw.action.SCAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import java.util.ArrayList

interface ISignalActionTxnCallback {
    //离开追课模式
    fun onLeaveLateChasingMode(): Boolean
    //老师是否在房间（根据RTC/RTM判断）
    fun teacherInRoomByRtcRtm(): Boolean
    //老师是否刚刚离开房间
    fun teacherJustLeave(): Boolean

    fun onTeacherOfflineAndNoMsg()

    fun onTeacherLeaved()
    fun onStudentLeaved(userId: String)
    fun onTeacherReJoin()

    fun onChannelUserJoined(account: String)

    fun onKickedOut()
    fun onSignalLoginSuccess()
    fun onSignalStateChange(status: Int)

    fun onSendMsgSuccess(messageID: String)

    fun setDisconnectedByUser()

    fun dismissStatusDialog(status: Int)
    //抢答权限请求
    fun onAnswerPermissionRequested()
    /**
     * @param fFirstDraw 是否是第一次绘制
     * @param lateEnd   是否收到了end结束标志
     * */
    fun onReceiveSequenceAction(actions: ArrayList<SCDrawingAction>, fFirstDraw: Boolean, lateEnd: Boolean): Boolean
    fun onReceiveStatusAction(action: SCAction)

    fun onLog(msg: String, logType: LivingLogType, priority: Int)
}
