/*
 * Wraps a real-time messaging client for a live class. It logs one user in, joins a chat channel
 * and a resource channel, and sends and receives text or raw messages. It reports connection and
 * membership changes to a SignalActionEngine. Login success on the main thread triggers both
 * channel joins, and chat-join success starts a member lookup that can mark the remote user
 * present. The connection, channel and remote-presence flags are shared between SDK callbacks and
 * public calls. Most engine calls are posted to the main looper. Teardown goes leave, release,
 * logout, then optionally releases the client.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalvator.agencystudent.analyze.ReporterManager.EventType
import com.dalvator.agencystudent.bean.liveclass.ActionBingoCommSource
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import com.dalvator.agencystudent.features.liveclass.data.LiveClassEventManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassTimerRecord
import com.dalvator.common.utils.Logger
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.agora.rtm.jni.CONNECTION_CHANGE_REASON
import io.agora.rtm.jni.CONNECTION_STATE

/**
 * Takes raw IDs and derives the suffixed IDs used on the wire in init. It listens to both
 * client-level and channel-level events, because it passes itself to createInstance and to both
 * createChannel calls.
 */
class CAgoraRtmCommUnit @Throws(Exception::class) constructor(context: Context, private val rawRemoteID: String, private val rawUserID: String, private val rawChannelID: String, private val agoraAppId: String, private val rtmToken: String, private val mSignalEngine: SignalActionEngine) : RtmClientListener, RtmChannelListener {
    private var mRtmClient: RtmClient
    private val mRemoteID: String

    private val mUserID: String

    private val mChannelID: String

    private val mResourceChannelId: String

    /**
     * Derived from the last state seen in onConnectionStateChanged. It stays false until the SDK
     * reports CONNECTED, even after a login callback succeeds.
     */
    val isRTMConnected: Boolean
        get() = mRTMLoginState == CONNECTION_STATE.CONNECTION_STATE_CONNECTED.swigValue()

    var isChannelConnected = false
        private set

    /**
     * Set only when the member matching mRemoteID is seen in the chat channel, via the member list
     * or a join event, and cleared on its leave event or on logout.
     */
    private var mTeacherInChannel = false

    fun teacherInRoom(): Boolean {
        return mTeacherInChannel
    }

    /**
     * True only when all three flags hold: client connected, chat channel joined, and the remote
     * member present.
     */
    fun readyOnPrepare(): Boolean {
        return isRTMConnected && isChannelConnected && mTeacherInChannel
    }

    /**
     * Skips login when the last reported state is already CONNECTED, so calling this repeatedly
     * does not start duplicate logins.
     */
    fun connect() {
        if (CONNECTION_STATE.CONNECTION_STATE_CONNECTED.swigValue() != mRTMLoginState) {
            Logger.i("[RTM] 初始化RTM SDK")
            login()
        }
    }

    /**
     * On success it resets the shared failure counter and records timing, then on the main thread
     * notifies the engine before joining the chat and resource channels in that order. On failure
     * it retries after 1500 ms until the counter wraps.
     */
    fun login() {
        // Cleared up front so the chat channel counts as joined only after the join that follows
        // this login succeeds.
        isChannelConnected = false
        Logger.d("[RTM] try to login. User:$mUserID")
        mRtmClient.login(rtmToken, mUserID, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                Logger.i("[RTM] onSuccess login $mUserID 登录成功")
                mFailCount = 0
                LiveClassEventManager.record(EventType.RTM_CONNECTION_SUCCEEDED)
                LiveClassEventManager.recordRtmConnectionDuration(LiveClassTimerRecord.connectedRtm())
                // Posted so the engine callback and both joins run on the main looper rather than
                // on the SDK callback thread.
                mainThreadHandler.post {
                    mSignalEngine.onSignalLoginSuccess()
                    joinChatChannel(mChannelID)
                    joinResourceChannel(mResourceChannelId)
                }
            }

            // Sends state 10 to the engine directly on the callback thread for every failure,
            // before deciding whether to retry.
            override fun onFailure(errorInfo: ErrorInfo?) {
                Logger.e("[RTM] onFailure login() " + if (errorInfo == null) null else msg(errorInfo))
                LiveClassEventManager.record(EventType.RTM_CONNECTION_FAILED)
                mSignalEngine.onSignalStateChange(10)
                mFailCount++
                mFailCount = mFailCount % 3
                if (mFailCount == 0) {
                    mainThreadHandler.post { mSignalEngine.onSignalStateChange(9) }
                    return
                }
                // Each retry re-enters login, so the counter keeps advancing until a success
                // resets it or it wraps to 0.
                mainThreadHandler.postDelayed({ login() }, 1500)
            }
        })
    }

    /**
     * Reuses an existing channel object when one exists, so the channelID argument matters only
     * when creating it. Unlike the chat join, a failure here is only recorded and logged and never
     * retried.
     */
    fun joinResourceChannel(channelID: String) {
        if (mResourceManagerChannel == null) {
            mResourceManagerChannel = mRtmClient.createChannel(channelID, this)
            if (mResourceManagerChannel == null) {
                Logger.e("[RTM] joinResourceChannel($channelID) failed! mChannel = null")
                return
            }
        }
        // The timer starts here and is read by durationOfJoinRtmDataChannel in both callbacks, so
        // every join attempt records one duration.
        LiveClassTimerRecord.startJoinRtmDataChannel()
        LiveClassEventManager.record(EventType.RTM_DATA_CHANNEL_CONNECTING)
        Logger.d("[RTM] joinResourceChannel channelID:$channelID")

        mResourceManagerChannel?.join(object : ResultCallback<Void> {
            override fun onSuccess(result: Void?) {
                LiveClassEventManager.record(EventType.RTM_DATA_CHANNEL_CONNECTION_DURATION, LiveClassTimerRecord.durationOfJoinRtmDataChannel())
                LiveClassEventManager.record(EventType.RTM_DATA_CHANNEL_CONNECTION_SUCCEEDED)
                Logger.d("[RTM] onSuccess joinResourceChannel 加入房间成功[channelID:$channelID, mChannelID:$mChannelID]")
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                LiveClassEventManager.record(EventType.RTM_DATA_CHANNEL_CONNECTION_DURATION, LiveClassTimerRecord.durationOfJoinRtmDataChannel())
                LiveClassEventManager.record(EventType.RTM_DATA_CHANNEL_CONNECTION_FAILED)
                Logger.e("[RTM] onFailure joinResourceChannel 加入房间失败[channelID:$channelID, errorInfo:${msg(errorInfo)}]")
            }
        })
    }

    /**
     * Reuses mChannel if present, so after channelRelease nulls it the next call creates a fresh
     * channel. The success path sets the connected flag and triggers the member lookup; the
     * failure path may schedule another attempt.
     */
    fun joinChatChannel(channelID: String) {
        if (mChannel == null) {
            mChannel = mRtmClient.createChannel(channelID, this)
            if (mChannel == null) {
                Logger.e("[RTM] joinChatChannel($channelID) failed! mChannel = null")
                return
            }
        }
        LiveClassTimerRecord.startJoinRtmMsgChannel()
        LiveClassEventManager.record(EventType.RTM_MSG_CHANNEL_CONNECTING)
        Logger.d("[RTM] joiChatChannel channelID:$channelID")

        mChannel?.join(object : ResultCallback<Void> {
            override fun onSuccess(result: Void?) {
                LiveClassEventManager.record(EventType.RTM_MSG_CHANNEL_CONNECTION_DURATION, LiveClassTimerRecord.durationOfJoinRtmMsgChannel())
                LiveClassEventManager.record(EventType.RTM_MSG_CHANNEL_CONNECTION_SUCCEEDED)
                Logger.d("[RTM] onSuccess joinChatChannel 加入房间成功[channelID:$channelID, mChannelID:$mChannelID]")
                // Resets the same counter login uses, so a successful join restarts the
                // three-failure budget.
                mFailCount = 0
                mainThreadHandler.post {
                    // The flag and member lookup apply only when the joined ID is the configured
                    // chat ID. A join through this method with another ID succeeds without
                    // changing state.
                    if (mChannelID == channelID) {
                        isChannelConnected = true
                        // fetchMemberList runs after the member list arrives on the main thread,
                        // which can set remote presence right after joining.
                        getChannelMemberList(::fetchMemberList)
                        mSignalEngine.onSignalStateChange(5)
                    }
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                LiveClassEventManager.record(EventType.RTM_MSG_CHANNEL_CONNECTION_DURATION, LiveClassTimerRecord.durationOfJoinRtmMsgChannel())
                LiveClassEventManager.record(EventType.RTM_MSG_CHANNEL_CONNECTION_FAILED)
                Logger.e("[RTM] joinChatChannel 加入房间失败[channelID:$channelID, errorInfo:${msg(errorInfo)}] mFailCount:$mFailCount")
                // Same wrap as in login: the third consecutive failure gives 0, and the early
                // return then stops retrying without notifying the engine.
                mFailCount++
                mFailCount = mFailCount % 3
                if (mFailCount == 0) {
                    return
                }
                // For the configured chat ID it sends state 6 and rejoins after 1500 ms. For any
                // other ID it calls connect instead, which logs in again only if the client is not
                // connected.
                if (mChannelID == channelID) {
                    isChannelConnected = false
                    mainThreadHandler.postDelayed({
                        mSignalEngine.onSignalStateChange(6)
                        joinChatChannel(mChannelID)
                    }, 1500)
                } else {
                    mainThreadHandler.postDelayed({ connect() }, 1500)
                }
            }
        })
    }

    /**
     * Leaves whichever channel matches the ID; an ID matching neither does nothing. Only leaving
     * the chat channel clears isChannelConnected and sends state 6, and only once the SDK
     * confirms.
     */
    fun channelLeave(channelID: String) {
        if (mChannelID == channelID) {
            LiveClassEventManager.record(EventType.RTM_MSG_CHANNEL_LEAVE)
            Logger.d("[RTM] channelLeave channelID:" + channelID + " mChannelID:" + mChannelID + " mChannel:" + if (mChannel == null) 0 else mChannel.hashCode())
            mChannel?.leave(object : ResultCallback<Void?> {
                override fun onSuccess(responseInfo: Void?) {
                    isChannelConnected = false
                    mSignalEngine.onSignalStateChange(6)

                    Logger.d("[RTM] onSuccess channelLeave channelID:" + channelID + " mChannelID:" + mChannelID + " mChannel:" + if (mChannel == null) 0 else mChannel.hashCode())
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    Logger.d("[RTM] onFailure channelLeave channelID:" + channelID + ", ecode:" + if (errorInfo == null) null else errorInfo.errorCode)
                }
            })
        } else if (mResourceChannelId == channelID) {
            LiveClassEventManager.record(EventType.RTM_DATA_CHANNEL_LEAVE)
            Logger.v("[RTM] channelLeave(resource) channelID:" + channelID + " mResourceChannelId:" + mResourceChannelId + " mResourceChannel:" + if (mResourceManagerChannel == null) 0 else mResourceManagerChannel.hashCode())
            mResourceManagerChannel?.leave(object : ResultCallback<Void?> {
                override fun onSuccess(responseInfo: Void?) {
                    Logger.v("[RTM] onSuccess channelLeave(resource) channelID:" + channelID + " mResourceChannelId:" + mResourceChannelId + " mResourceChannel:" + if (mResourceManagerChannel == null) 0 else mResourceManagerChannel.hashCode())
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    Logger.v("[RTM] onFailure channelLeave(resource) channelID:" + channelID + ", ecode:" + if (errorInfo == null) null else msg(errorInfo))
                }
            })
        }
    }

    /**
     * Releases the matching channel and nulls the field, so a later join goes through
     * createChannel again instead of reusing the released object.
     */
    fun channelRelease(channelID: String) {
        if (mChannelID == channelID) {
            mChannel?.release()
            mChannel = null
            Logger.d("[RTM] ChannelRelease channelID:$channelID")
        } else if (mResourceChannelId == channelID) {
            mResourceManagerChannel?.release()
            mResourceManagerChannel = null
            Logger.d("[RTM] ChannelRelease channelID:$channelID")
        }
    }

    /**
     * Presence is set only for an entry whose channel is the chat channel and whose user ID equals
     * mRemoteID. Each matching entry triggers the engine's presence and prepare calls.
     */
    private fun fetchMemberList(rtmChannelMembers: List<RtmChannelMember>) {
        for (rtmChannelMember: RtmChannelMember in rtmChannelMembers) {
            if (rtmChannelMember.channelId == mChannelID && rtmChannelMember.userId == mRemoteID) {
                Logger.d("[RTM] onSuccess getChannelMemberList teacher($mRemoteID) is in the RTM channel($mChannelID)")
                mTeacherInChannel = true
                mSignalEngine.onTeacherStateChange(mTeacherInChannel)
                mSignalEngine.onPrepare("[RTM] getChannelMemberList rtmChannelMember.uid=$mRemoteID")
            }
        }
    }

    /**
     * Does nothing when mChannel is null. On success the callback runs on the main looper; on
     * failure it is never invoked.
     */
    fun getChannelMemberList(callback: ((List<RtmChannelMember>) -> Unit)) {
        Logger.d("[RTM] getChannelMemberList")
        mChannel?.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(responseInfo: List<RtmChannelMember>) {
                mainThreadHandler.post {
                    Logger.d("[RTM] onSuccess getChannelMemberList")
                    callback.invoke(responseInfo)
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Logger.e("[RTM] onFailure getChannelMemberList, error: " + errorInfo.errorCode + " " + errorInfo.errorDescription)
            }
        })
    }

    /**
     * The target string "-1" sends to the chat channel, with no completion report to the engine.
     * Any other target goes peer-to-peer, and only then is onSendMsgSuccess posted with messageID.
     * Both paths set isNetworkTense from the send result.
     */
    fun messageInstantSend(toUserID: String, msg: String, messageID: String) {
        if (toUserID == (-1L).toString()) {
            mChannel?.let {
                val message = mRtmClient.createMessage()
                message.text = msg
                it.sendMessage(message, object : ResultCallback<Void> {
                    override fun onSuccess(p0: Void?) {
                        LiveClassData.isNetworkTense = false
                    }

                    override fun onFailure(p0: ErrorInfo?) {
                        LiveClassData.isNetworkTense = true
                        Logger.d("[RTM]: GENERAL_AUDIENCE  data message failed")
                    }
                })
            }
        } else {
            // Peers are addressed by their suffixed login ID, so a target "42" is sent to
            // "42_rtm", matching how mUserID is built in init.
            mRtmClient.sendMessageToPeer("${toUserID}_rtm", mRtmClient.createMessage().apply { text = msg }, object : ResultCallback<Void?> {
                override fun onSuccess(responseInfo: Void?) {
                    LiveClassData.isNetworkTense = false
                    mainThreadHandler.post { mSignalEngine.onSendMsgSuccess(messageID) }
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    LiveClassData.isNetworkTense = true
                    Logger.e("[RTM] onFailure sendMessageToPeer, error: ${errorInfo?.errorCode} ${errorInfo?.errorDescription} msg:$msg")
                }
            })
        }
    }

    /**
     * Builds one message with text and, when present, raw bytes, then picks the resource or chat
     * channel by the flag. It sends only when targetUserID is -1 and that channel exists; any
     * other combination sends nothing.
     */
    fun sendChanelMsg(msgText: String, rawData: ByteArray?, targetUserID: Long, isInDataChanel: Boolean) {
        val message = mRtmClient.createMessage()
        message.text = msgText
        // A null or empty array leaves rawMessage unset, so the message carries text only.
        if (rawData != null && rawData.isNotEmpty()) {
            message.rawMessage = rawData
        }
        val rtmChannelTarget = if (isInDataChanel) {
            mResourceManagerChannel
        } else {
            mChannel
        }
        if (targetUserID == -1L && rtmChannelTarget != null) {
            rtmChannelTarget.sendMessage(message, object : ResultCallback<Void> {
                override fun onSuccess(p0: Void?) {
                    LiveClassData.isNetworkTense = false
                }

                override fun onFailure(p0: ErrorInfo?) {
                    LiveClassData.isNetworkTense = true
                    Logger.d("[RTM]: GENERAL_AUDIENCE  data message failed")
                }
            })
        }
    }

    /**
     * Presence and channel flags are cleared only when the SDK confirms logout; a failed logout
     * leaves them as they were.
     */
    fun logout() {
        Logger.d("[RTM] $mUserID is log out.")
        mRtmClient.logout(object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                Logger.d("[RTM] onSuccess logout $mUserID 退出RTM登录")
                isChannelConnected = false
                mTeacherInChannel = false
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                Logger.e("[RTM] onFailure logout, error: ${errorInfo?.errorCode} ${errorInfo?.errorDescription}")
                mainThreadHandler.post {
                    if (null != errorInfo && errorInfo.errorCode == 1) {
                        Logger.d("[RTM] User Rejected")
                    }
                }
            }
        })
    }

    /**
     * Leaves and releases the chat channel, then the resource channel, then logs out. Because
     * release nulls the field, a later join creates new channel objects.
     */
    fun disconnect() {
        channelLeave(mChannelID)
        channelRelease(mChannelID)
        channelLeave(mResourceChannelId)
        channelRelease(mResourceChannelId)
        logout()
    }

    /**
     * With false the client stays alive for reuse; with true it is released after disconnect.
     */
    fun destroy(releaseRtmClient: Boolean) {
        disconnect()
        if (releaseRtmClient) {
            mRtmClient.release()
        }
    }

    override fun onTokenExpired() {
        Logger.d("[RTM] token expired.")
    }

    override fun onMessageReceived(rtmMessage: RtmMessage, peerId: String) {
        // Strips everything from "_rtm" onward so the engine receives the raw ID: a peer "42_rtm"
        // is reported as "42".
        mainThreadHandler.post { mSignalEngine.onReceiveMsg(rtmMessage.text, ActionBingoCommSource.FROM_RTM_PTP, peerId.substring(0, peerId.indexOf("_rtm"))) }
    }

    /**
     * Shared by login and chat-join failure handling, and reset by either success; see the wrap
     * example in login.
     */
    private var mFailCount = 0
    override fun onMessageReceived(rtmMessage: RtmMessage, rtmChannelMember: RtmChannelMember) {
        // Chat channel messages pass text only. Resource channel messages also pass rawMessage, so
        // binary payloads reach the engine only from the resource channel.
        if (rtmChannelMember.channelId == mChannelID) {
            mainThreadHandler.post { mSignalEngine.onReceiveMsg(rtmMessage.text, ActionBingoCommSource.FROM_RTM_CHANNEL, rtmChannelMember.userId.substring(0, rtmChannelMember.userId.indexOf("_rtm"))) }
        }
        if (rtmChannelMember.channelId == mResourceChannelId) {
            mainThreadHandler.post { mSignalEngine.onReceiveMsg(rtmMessage.text, ActionBingoCommSource.FROM_RTM_CHANNEL, rtmChannelMember.userId.substring(0, rtmChannelMember.userId.indexOf("_rtm")), rtmMessage.rawMessage) }
        }
    }

    override fun onAttributesUpdated(attributes: List<RtmChannelAttribute>) {}
    override fun onMemberCountUpdated(i: Int) {}
    /**
     * Ignores other channels. When the member is mRemoteID it marks presence and calls onPrepare,
     * sendStudentJoin and onTeacherStateChange in that order. Every member of the chat channel is
     * then reported by raw ID through onChannelUserJoined.
     */
    override fun onMemberJoined(rtmChannelMember: RtmChannelMember) {
        if (rtmChannelMember.channelId != mChannelID) return
        mainThreadHandler.post {
            if (rtmChannelMember.userId == mRemoteID) {
                Logger.d("[RTM] callback onMemberJoined() 老师加入了房间 account:" + rtmChannelMember.userId + "  channel:[" + rtmChannelMember.channelId + "]")
                mTeacherInChannel = true
                mSignalEngine.onPrepare("[RTM] onMemberJoined " + rtmChannelMember.userId)
                mSignalEngine.sendStudentJoin()
                mSignalEngine.onTeacherStateChange(mTeacherInChannel)
            } else {
                Logger.d("[RTM] callback onMemberJoined() 学生进入房间，但是不做处理等待下次老师状态指令 account:" + rtmChannelMember.userId + "  channel:[" + rtmChannelMember.channelId + "]")
            }
            mSignalEngine.onChannelUserJoined(rtmChannelMember.userId.substring(0, rtmChannelMember.userId.indexOf("_rtm")))
        }
    }

    /**
     * Only mRemoteID leaving clears presence. Any other member is reported by raw ID through
     * onStudentLeaved, and presence is unchanged.
     */
    override fun onMemberLeft(account: RtmChannelMember) {
        if (account.channelId != mChannelID) return
        mainThreadHandler.post {
            if (account.userId == mRemoteID) {
                Logger.d("[RTM] 老师离开了房间 callback onChannelUserLeaved() -> channel:" + account.channelId + " uid:" + account.userId)
                mTeacherInChannel = false
                mSignalEngine.onTeacherStateChange(mTeacherInChannel)
            } else {
                mSignalEngine.onStudentLeaved(account.userId.substring(0, account.userId.indexOf("_rtm")))
                Logger.d("[RTM] 学生离开了房间 callback onChannelUserLeaved() -> channel:" + account.channelId + " uid:" + account.userId)
            }
        }
    }

    /**
     * Starts as DISCONNECTED, so isRTMConnected is false and connect logs in until the SDK reports
     * otherwise.
     */
    private var mRTMLoginState = CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED.swigValue()
    /**
     * Keeps the chat-joined flag across a reconnect, because RECONNECTING clears
     * isChannelConnected while the channel membership may survive.
     */
    private var mChannelConnectedBeforeReconnect = false
    /**
     * Event recording happens on the callback thread. State changes are applied on the main
     * looper, so the flags are updated in the same thread order as other main-looper work.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        LiveClassEventManager.recordRtmConnectionChanged(state, reason)
        mainThreadHandler.post {
            mRTMLoginState = state
            // RECONNECTING only clears the channel flag and does not signal, so the UI is not told
            // about it. ABORTED and DISCONNECTED send state 6, and CONNECTED sends state 5.
            // After reconnecting, CONNECTED sets isChannelConnected back to true if the chat
            // channel was joined before the drop.
            when {
                state == CONNECTION_STATE.CONNECTION_STATE_RECONNECTING.swigValue() -> {
                    Logger.d("[RTM] CONNECTION_STATE_RECONNECTING onConnectionStateChanged()")
                    // ORed rather than assigned, so a second RECONNECTING event, seen after the
                    // flag was already cleared, does not lose the earlier true value.
                    mChannelConnectedBeforeReconnect = mChannelConnectedBeforeReconnect || isChannelConnected
                    isChannelConnected = false
                }
                state == CONNECTION_STATE.CONNECTION_STATE_ABORTED.swigValue() -> {
                    mChannelConnectedBeforeReconnect = false
                    isChannelConnected = false
                    Logger.d("[RTM] CONNECTION_STATE_ABORTED onConnectionStateChanged()")
                    mSignalEngine.onSignalStateChange(6)
                }
                state == CONNECTION_STATE.CONNECTION_STATE_CONNECTED.swigValue() -> {
                    Logger.d("[RTM] CONNECTION_STATE_CONNECTED 连接成功")
                    // Restores the flag saved before reconnecting and then clears the saved value,
                    // so a later plain CONNECTED cannot restore it a second time.
                    isChannelConnected = isChannelConnected || mChannelConnectedBeforeReconnect
                    mChannelConnectedBeforeReconnect = false
                    mSignalEngine.onSignalStateChange(5)
                }
                state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED.swigValue() -> {
                    mChannelConnectedBeforeReconnect = false
                    isChannelConnected = false
                    mSignalEngine.onSignalStateChange(6)

                    Logger.d("[RTM] CONNECTION_STATE_DISCONNECTED onConnectionStateChanged()")
                }
            }
            // Checked independently of the state branch, so a remote-login reason sends state 8 in
            // addition to any state code already sent.
            if (CONNECTION_CHANGE_REASON.CONNECTION_CHANGE_REASON_REMOTE_LOGIN.swigValue() == reason) {
                mSignalEngine.onSignalStateChange(8)
            }
        }
    }

    /**
     * Lazy so the Handler bound to the main looper is created on first use. All delayed retries
     * and main-thread posts go through this one instance.
     */
    private val mainThreadHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Null until the first join creates it, and null again after channelRelease; every use goes
     * through a null check.
     */
    private var mChannel: RtmChannel? = null
    private var mResourceManagerChannel: RtmChannel? = null

    /**
     * Formats an error as code plus description for logs, e.g. "error(3)[desc]".
     */
    fun msg(errorInfo: ErrorInfo): String {
        return "error(" + errorInfo.errorCode + ")[" + errorInfo.errorDescription + "]"
    }

    // 初始化RTM 配置 创建RTMClient
    init {
        // Suffixing gives wire IDs such as remote "7" becoming "7_rtm". Member and peer IDs
        // received later are compared against these forms or stripped back at "_rtm".
        mRemoteID = rawRemoteID + "_rtm"
        mUserID = rawUserID + "_rtm"
        mChannelID = rawChannelID + "_rtm"
        // Both channels derive from one raw ID: "abc" gives chat "abc_rtm" and resource "abc_alt",
        // and channelLeave and channelRelease tell them apart by these strings.
        mResourceChannelId = rawChannelID + "_alt"
        // Because this init block is declared last, every property initializer above has already
        // run when the client gets this object as its listener. Any exception from createInstance
        // escapes the constructor, as declared by @Throws.
        mRtmClient = RtmClient.createInstance(context, agoraAppId, this)
    }

    /**
     * Peer online status changes are received but ignored.
     */
    override fun onPeersOnlineStatusChanged(map: Map<String, Int>) {}
}
