/*
 * Turns an RTM channel member list into a list of user IDs, keeping the same order, and passes it
 * to the stored callback.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import io.agora.rtm.RtmChannelMember

internal class FetchJoinedUserListLambda(val callback: (userIdList: List<String>) -> Unit) : (List<RtmChannelMember>) -> Unit {
    override fun invoke(members: List<RtmChannelMember>) {
        val userIdList = arrayListOf<String>().apply {
            for (m: RtmChannelMember in members) {
                add(m.userId)
            }
        }
        callback(userIdList)
    }
}
