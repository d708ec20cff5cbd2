/*
 * Declares the callbacks through which parsed live-class actions are delivered. Each action kind
 * has its own method, taking a typed bean, status object or list. Remote video changes arrive
 * instead as four plain integers. The interface sets no order among the calls.
 */
package com.dalvator.agencystudent.features.liveclass.rtm

import com.dalvator.agencystudent.bean.liveclass.SuperActionBehavior
import com.dalvator.agencystudent.bean.liveclass.SuperActionControl
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.SessionStatus
import java.util.ArrayList

/**
 * List parameters are typed as java.util.ArrayList, so implementers receive a concrete mutable
 * list type rather than a read-only List.
 */
interface LiveClassRtmReceiveActionInterface {

    //更新视频卡片播放状态
    fun onReceiveActionOfVideoCardStatus(action: ActionVideoCardPlayStatus)

    //更新上课状态
    fun onReceiveActionOfCourseStatus(sessionStatus: SessionStatus)

    //更新举手列表
    fun onReceiveActionOfUserState(superActionUserState : SuperActionUserState)

    //更新我上台状态
    fun onReceiveActionOfFrontSeatUserList(upcomingUserList : ArrayList<SuperActionUserState>, reason: Int)

    //个人行为
    fun onReceiveActionOfMyBehavior(superActionBehavior : SuperActionBehavior)

    //全局控制
    fun onReceiveActionOfControl(superActionControl : SuperActionControl)

    //黑名单列表
    fun onReceiveActionOfBlackList(blackUserList : ArrayList<String>)

    //更新自己状态
    fun onReceiveActionOfSelfState(superActionUserState: SuperActionUserState)

    //远端视频状态变化
    fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int)

}
