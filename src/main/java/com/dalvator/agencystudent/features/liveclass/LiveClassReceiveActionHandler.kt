/*
 * Receives live-class actions delivered over RTM through LiveClassRtmReceiveActionInterface, for
 * the LiveClassActivity passed in. There is one override per action kind: the user's own
 * behaviour, the front-seat list, user and self state, course status, control, blacklist, video
 * card status and remote video state.
 */
package com.dalvator.agencystudent.features.liveclass

import com.dalvator.agencystudent.bean.liveclass.SuperActionBehavior
import com.dalvator.agencystudent.bean.liveclass.SuperActionControl
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.SessionStatus
import com.dalvator.agencystudent.features.liveclass.rtm.LiveClassRtmReceiveActionInterface

class LiveClassReceiveActionHandler(val mActivity: LiveClassActivity) : LiveClassRtmReceiveActionInterface {
    /**
     * The empty body means actions about the user's own behaviour are ignored.
     */
    override fun onReceiveActionOfMyBehavior(superActionBehavior: SuperActionBehavior) {

    }

    /**
     * Gets the whole incoming front-seat list at once, together with a reason code.
     */
    override fun onReceiveActionOfFrontSeatUserList(upcomingUserList: ArrayList<SuperActionUserState>, reason: Int) {
        TODO("not implemented")
    }

    override fun onReceiveActionOfUserState(superActionUserState: SuperActionUserState) {
        TODO("not implemented")
    }

    override fun onReceiveActionOfCourseStatus(sessionStatus: SessionStatus) {
        TODO("not implemented")
    }

    override fun onReceiveActionOfControl(superActionControl: SuperActionControl) {
        TODO("not implemented")
    }

    /**
     * Blacklisted users arrive as a list of string IDs.
     */
    override fun onReceiveActionOfBlackList(blackUserList: ArrayList<String>) {
        TODO("not implemented")
    }

    override fun onReceiveActionOfSelfState(superActionUserState: SuperActionUserState) {
        TODO("not implemented")
    }

    override fun onReceiveActionOfVideoCardStatus(action: ActionVideoCardPlayStatus) {
        TODO("not implemented")
    }

    /**
     * uid here is an Int, while LiveClassDataManager keys its users by String IDs.
     */
    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        TODO("not implemented")
    }
}
