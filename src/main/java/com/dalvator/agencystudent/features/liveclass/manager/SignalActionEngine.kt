/*
 * Turns incoming teacher signalling messages into ordered drawing actions and classroom control
 * events for the student side, and sends the student's own requests back through a throttled
 * queue. Messages from the RTM communicator or RTC stream are filtered by sender, posted to the
 * main thread and parsed in receiveMsgInternal. Drawing actions are grouped into an ActionSection,
 * merged into ActionPool by sequence number, then drained in order into pending lists for
 * ISignalActionTxnCallback. Order actions go through dispatchOrderAction to LiveClassEventHandler.
 * A periodic heartBeatCheck, the chasing indices and the scTm watermarks, which filter repeated
 * messages, decide when late chasing ends, when long-waiting actions are released and when RTM is
 * reconnected.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseLongArray
import androidx.core.util.valueIterator
import com.google.gson.Gson
import com.dalvator.agencystudent.analyze.ReporterManager
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.ActionBingoCommSource
import com.dalvator.agencystudent.bean.liveclass.ActionMessage
import com.dalvator.agencystudent.bean.liveclass.ActionRequestPastDrawingData
import com.dalvator.agencystudent.bean.liveclass.ActionStudentJoin
import com.dalvator.agencystudent.bean.liveclass.ActionStudentQuit
import com.dalvator.agencystudent.bean.liveclass.ActionsFlow
import com.dalvator.agencystudent.bean.liveclass.MessageActionType
import com.dalvator.agencystudent.bean.liveclass.SuperActionBehaviorAskPermission
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOfAnsweringMachine
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOfRandom
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlOnlineWork
import com.dalvator.agencystudent.bean.liveclass.SuperActionControlReward
import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.features.liveclass.LivingLogType
import com.dalvator.agencystudent.features.liveclass.data.BinaryResourceManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassEventManager
import com.dalvator.agencystudent.features.liveclass.data.LiveClassTimerRecord
import com.dalvator.agencystudent.features.liveclass.data.PartitionBinary
import com.dalvator.agencystudent.features.liveclass.data.RtmBinarySegment
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionEndOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionJudgeOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionMuteAll
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomComplete
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomExit
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomIDsAndRoll
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomPick
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomSetup
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomUnPick
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRedoOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionReloadOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionSendMetal
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStartOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateAnswerMachineEnd
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateAnswerMachineStart
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateCameraVideo
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateCourseSessionStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateMuteVideo
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateSilence
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateUnMuteVideo
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateUnSilence
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateWritingDisabled
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateWritingEnabled
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionTeacherOffStage
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionTeacherOnStage
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionTeachingVideoMode
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionUnMuteAll
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.SCAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCControlClearAll
import com.dalvator.agencystudent.features.liveclass.draw.action.SCControlStudentPermissionInfo
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionSendBulkData
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionNone
import com.dalvator.agencystudent.features.liveclass.interfaces.LiveClassEventHandler
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * mRemoteID is the only peer whose point-to-point and RTC stream messages onReceiveMsg accepts,
 * and the target of every request this engine sends. mUserID is the local user, used to drop its
 * own channel echoes and to pick out self state. The RTM communicator is created in init and is
 * not nullable. Callers must run initSignal before messages can be dispatched, because mInService
 * stays false until then.
 */
class SignalActionEngine constructor(
    private val context: Context,
    private val mRemoteID: String,
    private val mUserID: String,
    private val mChannelID: String,
    private val agoraAppId: String,
    private val rtmToken: String,
) {

    /**
     * One queued outbound message; messageID defaults to empty and is passed unchanged to
     * messageInstantSend.
     */
    data class CMsg(
        val toUserID: String,
        val msg: String,
        val messageID: String = "",
    )

    /**
     * Sparse set of drawing actions from one incoming message, keyed by sequence number in
     * ascending key order as SparseArray keeps them.
     */
    private class ActionSection(val actions: SparseArray<SCDrawingAction>) {
        /**
         * A sequence number inside the section's range that has no entry yields a fresh
         * SCDrawingActionNone with that number, so callers walking start()..end() get one object
         * per number. For keys 10 and 12, asking for 11 logs the gap and returns
         * SCDrawingActionNone(11).
         */
        fun getAction(sequenceNum: Int): SCDrawingAction {
            var action = actions[sequenceNum]
            if (action == null) {
                if (actions.size() > 0) {
                    val start = actions.keyAt(0)
                    val end = actions.keyAt(actions.size() - 1)
                    Logger.e("We encounter a missing action inside ActionSection. seq:$sequenceNum start:$start end:$end")
                }
                action = SCDrawingActionNone(sequenceNum)
            }
            return action
        }

        fun size(): Int {
            return actions.size()
        }

        /**
         * start() and end() return -1 for an empty section, so callers check size() first.
         */
        fun start(): Int {
            return if (size() > 0) {
                actions.keyAt(0)
            } else {
                -1
            }
        }

        fun end(): Int {
            return if (size() > 0) {
                actions.keyAt(size() - 1)
            } else {
                -1
            }
        }

        override fun toString(): String {
            return "[${start()},${end()}]"
        }
    }

    /**
     * Reorder buffer for drawing actions, keyed by sequence number. Taken actions are replaced by
     * mPlaceHolderAction instead of removed, so their keys stay and isInPool keeps reporting them
     * as already seen for duplicate checks. clear() is the only way to drop keys.
     */
    private class ActionPool {
        /**
         * Highest sequence number ever appended since the last clear; it only grows, and it bounds
         * the late-action scan in getAtRange.
         */
        private var mPoolMaxSequence: Int = 0
        private val mPool: SparseArray<SCDrawingAction> = SparseArray()

        /**
         * Copies every number from start to end, gaps included, as SCDrawingActionNone
         * placeholders from getAction. Numbers below startingBound and numbers already keyed in
         * the pool are skipped, so a resent action never replaces one already stored or delivered.
         * Example: section 10,12 with bound 11 stores 11 (as None) and 12 only.
         */
        fun append(section: ActionSection, startingBound: Int) {
            if (section.size() > 0) {
                for (seq in section.start()..section.end()) {
                    if (seq >= startingBound && !isInPool(seq)) {
                        mPool.append(seq, section.getAction(seq))
                    }
                }
                // The maximum is raised even when every number was skipped by the bound, so
                // getMaxSeq can run ahead of stored keys.
                if (mPoolMaxSequence < section.end()) {
                    mPoolMaxSequence = section.end()
                }
            }
        }

        /**
         * Single-action form: keeps the first object seen for a number and ignores later ones, but
         * still raises the maximum.
         */
        fun append(action: SCDrawingAction) {
            if (!isInPool(action.mDrawingIndex)) {
                mPool.append(action.mDrawingIndex, action)
            }
            if (mPoolMaxSequence < action.mDrawingIndex) {
                mPoolMaxSequence = action.mDrawingIndex
            }
        }

        /**
         * Returns null when nothing is ready, never an empty list. The first part takes the
         * unbroken run that starts exactly at startSeq. The second part, only when fGetLateAction
         * is true, also takes actions past the run that have waited longer than
         * ACTION_LONG_WAIT_TIME, skipping the gaps in front of them.
         */
        fun getAtRange(startSeq: Int, fGetLateAction: Boolean): ArrayList<SCDrawingAction>? {
            var result: ArrayList<SCDrawingAction>? = null
            // Negative starts (mCurActionSequence is -1 before any action) are read as 0.
            var adjustStartSeq = if (startSeq < 0) 0 else startSeq
            if (mPool.size() > 0 && adjustStartSeq <= mPoolMaxSequence) {
                // indexOfKey is negative when startSeq itself is not stored, and then the while
                // loop does not run, so no in-order run is returned while the next number is
                // missing.
                val startIndex = mPool.indexOfKey(adjustStartSeq)
                var runIndex = startIndex
                // 取出连续的action，取出后用占位对象替换，保留key用于去重
                while (runIndex >= 0 && runIndex < mPool.size()
                    && mPool.valueAt(runIndex).mDrawingIndex - adjustStartSeq == runIndex - startIndex
                ) {
                    if (result == null) {
                        result = ArrayList()
                    }
                    result.add(mPool.valueAt(runIndex))
                    // Keeps the key but swaps in the shared placeholder; the run test compares
                    // mDrawingIndex of the stored value, so a slot already taken breaks any later
                    // run through it.
                    mPool.setValueAt(runIndex, mPlaceHolderAction)
                    runIndex++
                }
                if (result != null && result.size > 0) {
                    if (result.size != result.last().mDrawingIndex - result.first().mDrawingIndex + 1) {
                        Logger.d("getAtRange startSeq=$startSeq runIndex=$runIndex result=${result.size} (${result.first().mDrawingIndex}, ${result.last().mDrawingIndex})")
                    }
                }
                // Example: startSeq 5, keys 5,6,7,9, with 9 received 4000 ms ago. The run takes
                // 5..7, the scan starts at 8, finds 9 past the 3000 ms wait and appends it, giving
                // [5,6,7,9] with 8 left as a gap.
                if (fGetLateAction) {
                    // 等待过久的action不再等待前面缺失的序号，直接取出
                    val curTime = SCAction.currentTime
                    if (!result.isNullOrEmpty()) {
                        // Starts the late scan right after the last action of the run; if no run
                        // was taken it begins at startSeq.
                        adjustStartSeq = result.last().mDrawingIndex + 1
                    }
                    try {
                        // The range ends at mPoolMaxSequence inclusive. Numbers absent from the
                        // pool are simply passed over, which is how gaps get skipped.
                        for (seq in adjustStartSeq..mPoolMaxSequence) {
                            if (mPool.indexOfKey(seq) >= 0) {
                                val rcvTime = mPool.get(seq).mRcvTime
                                // curTime and mRcvTime come from SCAction.currentTime, so this
                                // compares milliseconds on that clock.
                                if (curTime - rcvTime > ACTION_LONG_WAIT_TIME) {
                                    if (result == null) {
                                        result = ArrayList()
                                    }
                                    result.add(mPool.get(seq))
                                    Logger.e("[LiveClass] [SignalMonitor] lastTime:$rcvTime - curTime:$curTime  >3000(ms) late action, adjustStartSeq:$adjustStartSeq seq:$seq ${mPool.get(seq)}")
                                    // put on an existing key replaces the value, leaving the key
                                    // for duplicate detection as in the run above.
                                    mPool.put(seq, mPlaceHolderAction)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e("SignalActionEngine mPool get maybe null, msg: " + e.message)
                    }
                }
            }
            return result
        }

        fun isInPool(sequenceNum: Int): Boolean {
            return mPool.indexOfKey(sequenceNum) >= 0
        }

        fun getMaxSeq(): Int {
            return mPoolMaxSequence
        }

        /**
         * Resets the maximum to 0 as well, so a fresh stream starting at low numbers is accepted
         * again.
         */
        fun clear() {
            mPool.clear()
            mPoolMaxSequence = 0
        }
    }

    /**
     * Holds the last parsed message and its scRec, scTm, scType and scMsg. receiveMsgInternal
     * overwrites them on every message, and updateStatAndCheckDup reads scTm while that message is
     * still being parsed.
     */
    var actionsFlow: ActionsFlow? = null

    var scRec: String? = null
    var scTm: Long = 0

    var scType:Int = -1
    var scMsg:String=""
    /**
     * Reused buffer for the action strings split out of one message; cleared before each fill.
     */
    var msgStrList: MutableList<String> = mutableListOf()

    /**
     * 存储网络状态、连接状态的数据
     */
    private var mNetStat = object {
        // Connection state as this class uses it: 0 allows network checks and late retrieval, 1 is
        // set while leaveAndRejoinDataEngine runs its reconnect, and 3 is only left through
        // switchOutChasingMode, which sets it back to 0.
        var mTcpConnectState: Int = 0
        // Running total of sequence numbers skipped while draining the pool; heartBeatCheck
        // compares it with 11 and 5, and only resetStatData sets it back to 0.
        var mMissingActionCount: Int = 0
        // Times on the SCAction.currentTime clock: the last action of any kind, the last one that
        // came over RTM channel or point-to-point, and the last bulk-drawing action. All three
        // start at creation time.
        var ns_lastActionTm: Int = SCAction.currentTime
        var ns_lastRTMActionPkgTm: Int = SCAction.currentTime
        var ns_lastBulkDrawActionTm: Int = SCAction.currentTime
        // Stays false until updateStatAndCheckDup sees the first action; switchOutChasingMode uses
        // it for a shorter 3000 ms exit.
        var ns_fFirstActionBingo: Boolean = false

        // Leaves mTcpConnectState alone; callers that need it reset set it themselves, as destroy
        // and the reconnect coroutine do.
        fun resetStatData() {
            mMissingActionCount = 0
            ns_lastActionTm = SCAction.currentTime
            ns_lastRTMActionPkgTm = SCAction.currentTime
            ns_lastBulkDrawActionTm = SCAction.currentTime
            ns_fFirstActionBingo = false
        }
    }

    /**
     * Teacher is leaving. We allow a few minutes to make sure they're REALLY gone.
     *
     * @see .teacherLeaveTimeCheck
     * @see .cancelTeacherLeaveTimeCheck
     */
    private var mTeacherLeaveCheck: Boolean = false
    /**
     * Runs on the main thread every TEACHER_REAL_LEAVE_CHECK_TIME_INTERVAL while
     * mTeacherLeaveCheck is true. It reports onTeacherOfflineAndNoMsg when RTM shows no teacher
     * and no action has arrived for ten intervals. It reschedules itself until the callback
     * reports the teacher back in the room.
     */
    private val mRunnableTeacherRealLeaveCheck: Runnable = Runnable {
        if (mTeacherLeaveCheck) {
            val curTime: Int = SCAction.currentTime
            // Whole seconds since the last action, used only for the log line.
            val waitTime = (curTime - lastActionTm()) / 1000
            Logger.d("teacherRealLeaveCheck waitTime: " + waitTime + "(seconds) inRoom:" + mSignalActionTxnCallback?.teacherInRoomByRtcRtm())
            if (teacherOfflineByNoMsg()) {
                mSignalActionTxnCallback?.onTeacherOfflineAndNoMsg()
            }
            // A null callback counts as "not in room", so the check keeps repeating after the
            // callback is gone until cancelTeacherLeaveTimeCheck or destroy removes it.
            if (mSignalActionTxnCallback == null || !mSignalActionTxnCallback!!.teacherInRoomByRtcRtm()) {
                teacherRealLeaveCheckTimeDelayed()
            }
        }
    }

    /**
     * Gate for dispatching: dealWithActionSection, retrieveActionsFromPool, dispatchOrderAction
     * and sendChanelMsg return early while it is false, before initSignal and after destroy.
     */
    private var mInService: Boolean = false

    private var mUserRole = Role.STUDENT

    // 上次切换到丢失模式判断的时间点
    private var mLastStudentLostDataStateChangeTime: Long = System.currentTimeMillis()
    /**
     * 0 for normal and 1 once heartBeatCheck has judged that too many drawing actions went
     * missing; exposed through getStudentLostDataState.
     */
    private var mStudentLostDataState: Int = 0

    //标识RTM 是否真的离开or 回来，同时避免频繁刷新
    private var mTimeOfTeacherJoinRtm: Long = 0L

    /**
     * Counts reconnects started by networkStat; nothing in this class lowers it, and from the
     * fifth on each new one reports STATUS_NO_RTMUDP_PKG_TOOLONG.
     */
    private var mNumOfReconnectTries: Int = 0
    private var mTimeStampOfLastEngineStart: Long = 0
    /**
     * Assigned in init with this engine passed in, so the communicator can call back into the
     * public on* methods.
     */
    private var mRtmCommunicator: CAgoraRtmCommUnit

    private var mRtcCommunicator: CRtcEngineCommUnit? = null
    private var mSignalActionTxnCallback: ISignalActionTxnCallback? = null
    private var mLiveClassEventHandler: LiveClassEventHandler? = null

    /**
     * Ordered drawing actions waiting for onReceiveSequenceAction; they are kept and offered again
     * until the callback returns true.
     */
    private val mPendingActions: ArrayList<SCDrawingAction> = ArrayList()

    /**
     * Sequence numbers already queued as store-only low-priority actions, so each number is queued
     * at most once and later copies count as duplicates.
     */
    private val mLowPriActionMap:SparseBooleanArray = SparseBooleanArray()
    private val mLowPriPendingActions:ArrayList<SCDrawingAction> = ArrayList()
    /**
     * True once the callback has accepted onLeaveLateChasingMode; after that, late retrieval and
     * the periodic pool cleanup become possible. clearActions sets it back to false.
     */
    private var mLateEnd: Boolean = false

    /**
     * Heartbeat counter; the cleanup in heartBeatCheck runs when its incremented value is even.
     */
    private var mRetrieveActionTimeCount: Int = 0

    private val mActionPool: ActionPool = ActionPool()
    /**
     * Sequence number of the last drawing action moved to mPendingActions; -1 means none yet. The
     * pool is always read from the next number.
     */
    private var mCurActionSequence: Int = -1

    /**
     * Set from a bulk-data order with subType "0": actions numbered below the begin index become
     * low-priority, and a positive max index lets late chasing end once it is reached. Both are -1
     * when not set.
     */
    private var mChasingBeginIndex: Int = -1
    private var mChasingMaxIndex: Int = -1
    /**
     * True only until the first onReceiveSequenceAction call, whether or not that call consumed
     * the actions.
     */
    private var mFirstDraw:Boolean = true

    /**
     * Largest drawing index reported by the last course session status; Int.MIN_VALUE means no
     * status has come yet (see isNetHeartSequenceCome).
     */
    private var mNetActionSequence: Int = Int.MIN_VALUE

    /**
     * scTm watermarks: a session status, other order action or chat message is dispatched only
     * when its scTm is above the matching value. All three return to -1 in clearActions.
     */
    private var mCurHeartSequence: Long = -1
    private var mCurOrderSequence: Long = -1
    private var mCurMsgSequence: Long = -1
    /**
     * scTm recorded for each sequence number below RESTART_BREAK_POINT, used by
     * dealWithActionSection to tell a resend from a restarted teacher stream.
     */
    private val mFirstBatchActionLogs: SparseLongArray = SparseLongArray()

    private val mGson = Gson()

    /**
     * All dispatching, sending and delayed checks run through this main-looper handler, so the
     * engine's lists are touched from the main thread in the paths shown here.
     */
    private val mainThreadHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Time of the last real send; sendPTPMsgLoop keeps sends at least 30 ms apart.
     */
    private var mLastSendPTPMsgTm: Long = System.currentTimeMillis()

    /**
     * 待发送的PTP消息队列，控制发送频次，避免过载
     */
    private var mSendMsgQueue: ArrayList<CMsg> = ArrayList()

    /**
     * Builds the communicator with the connection parameters and this engine; it does not connect
     * until initSignal calls connect().
     */
    init {
        mRtmCommunicator = CAgoraRtmCommUnit(
            context,
            mRemoteID,
            mUserID,
            mChannelID,
            agoraAppId,
            rtmToken,
            this
        )
    }

    /**
     * Sets role, RTC unit and callback before connect(), then the event handler, and flips
     * mInService last, so drawing and order dispatch stay off until everything is set.
     */
    fun initSignal(
        role: Role,
        rtcCommunicator: CRtcEngineCommUnit?,
        txnCallback: ISignalActionTxnCallback,
        liveClassEventHandler:LiveClassEventHandler
    ) {
        LiveClassEventManager.record(ReporterManager.EventType.RTM_CONNECTING)
        LiveClassTimerRecord.startConnectingRtm()

        setUserRole(role)
        setRtcCommunicator(rtcCommunicator)
        this.mSignalActionTxnCallback = txnCallback
        // connect() posts STATUS_RTM_LOGINING through the handler, so the status reaches the
        // callback set just above on a later main-thread turn.
        connect()
        this.mLiveClassEventHandler = liveClassEventHandler
        this.mInService = true
    }

    fun getStudentLostDataState():Int{
        return mStudentLostDataState
    }

    /**
     * connect
     */
    private fun connect() {
        // The status is posted rather than delivered inline, see onSignalStateChange.
        mRtmCommunicator.connect()
        onSignalStateChange(STATUS_RTM_LOGINING)
    }

    fun setRtcCommunicator(rtcCommunicator: CRtcEngineCommUnit?) {
        this.mRtcCommunicator = rtcCommunicator
    }


    fun setUserRole(role: Role) {
        this.mUserRole = role
    }

    /**
     * postDispatchActions
     */
    fun postDispatchActions() {
        // Lets the host retry pending actions that an earlier onReceiveSequenceAction call did not
        // accept.
        mainThreadHandler.post {
            dispatchSequenceAction()
        }
    }

    /**
     * 请求当前正常数据，如连接异常，不再发数据
     */
    fun onPrepare(src: String) {
        // Sends the request only in states 0 and 3; during a reconnect (state 1) it is skipped and
        // logged.
        if (mNetStat.mTcpConnectState != 0 && 3 != mNetStat.mTcpConnectState) {
            Logger.d("We didn't send onPrepare(127) command. mTcpConnectState=" + mNetStat.mTcpConnectState + " origUserId " + src)
        } else {
            // Asks the teacher for drawing data from the next missing sequence. After clearActions
            // this is 0, since mCurActionSequence is -1.
            val requestActionSCMsg = createRequestActionMsg(mCurActionSequence + 1, 0)
            Logger.d("请求所有讲义指令 [Request] origUserId " + src + " " + requestActionSCMsg + "}")
            sendPTPMsg(mRemoteID, requestActionSCMsg)
            mSignalActionTxnCallback?.onSignalStateChange(SignalActionEngine.STATUS_RTM_REQUEST_ACTION)
        }
    }

    /**
     * 客户端触发的检测
     * 步骤：板书丢失检测 \ 网络状态检测 \ 光速模式退出 \ 取出等待过久的画笔数据
     */
    fun heartBeatCheck() {

        // The lost-data flag has hysteresis: it turns on when more than 11 actions have been
        // counted missing and turns off when fewer than 5. Each change also needs the teacher in
        // the room and at least 2 minutes since the previous change, which limits flapping.
        if (mSignalActionTxnCallback != null
            && mSignalActionTxnCallback!!.teacherInRoomByRtcRtm()
            && mStudentLostDataState == 0
            && mNetStat.mMissingActionCount > 11
            && System.currentTimeMillis() - mLastStudentLostDataStateChangeTime > 2 * 60 * 1000
        ) {
            Logger.d(
                "mStudentLostDataState:1 mMissingActionCount:" + mNetStat.mMissingActionCount + " 检测到部分板书数据丢失"
            )
            // Both transitions also call onAnswerPermissionRequested before reporting the new
            // signal state.
            mStudentLostDataState = 1
            mSignalActionTxnCallback?.onAnswerPermissionRequested()

            //通知主界面的signal状态，更新为板书有丢失状态
            mSignalActionTxnCallback?.onSignalStateChange(SignalActionEngine.STATUS_RTMUDP_PKG_LOSS_HIGH)
            mLastStudentLostDataStateChangeTime = System.currentTimeMillis()
        }

        if (mSignalActionTxnCallback != null
            && mSignalActionTxnCallback!!.teacherInRoomByRtcRtm()
            && mStudentLostDataState == 1
            && mNetStat.mMissingActionCount < 5
            && System.currentTimeMillis() - mLastStudentLostDataStateChangeTime > 2 * 60 * 1000
        ) {
            Logger.d(
                "mStudentLostDataState:0 mMissingActionCount:" + mNetStat.mMissingActionCount + " 板书数据质量恢复"
            )
            mStudentLostDataState = 0
            mSignalActionTxnCallback?.onAnswerPermissionRequested()

            //通知主界面的signal状态，恢复ok状态
            mSignalActionTxnCallback?.onSignalStateChange(SignalActionEngine.STATUS_RTMUDP_PKG_LOSS_RECOVER)
            mLastStudentLostDataStateChangeTime = System.currentTimeMillis()
        }

        // 网络状态检测，必要时重连RTM
        if (mNetStat.mTcpConnectState == 0) {
            // Reconnect checks run only in state 0, so no second reconnect starts while one is in
            // progress (state 1).
            networkStat()
        }

        //光速追击模式退出
        if (3 == mNetStat.mTcpConnectState && switchOutChasingMode() && !mLateEnd) {
            // Ends late chasing when switchOutChasingMode moves state 3 to 0. The counter is set
            // to 1 so the increment just below makes it 2 and the pool cleanup can run in this
            // same heartbeat.
            dispatchLateEnd()
            mRetrieveActionTimeCount = 1
        }

        //每两次检测一次，取出池中等待过久的画笔数据
        if (++mRetrieveActionTimeCount % 2 == 0
            && mNetStat.mTcpConnectState == 0
            && mLateEnd
            && mActionPool.getMaxSeq() > 0 && mCurActionSequence < mActionPool.getMaxSeq()
        ) {
            // Every second heartbeat, once late chasing is over and the pool holds numbers past
            // the current one, drains the pool with late retrieval on, so actions stuck behind a
            // gap longer than ACTION_LONG_WAIT_TIME get delivered.
            Logger.d("clean up those long-waited actions")
            retrieveActionsFromPool(false)
        }
    }

    /**
     * sendStudentJoin
     */
    fun sendStudentJoin() {
        val actionDesc = ActionStudentJoin()
        val sendData: String = actionDesc.toScMsg()
        Logger.d("[Request] 发送学生加入房间信息给教师")
        // The Int third argument selects the public overload, which wraps the text in an
        // ActionMessage with scType 3.
        sendPTPMsg(mRemoteID, sendData, 3)
    }

    /**
     * sendStudentQuit
     */
    fun sendStudentQuit() {
        val actionDesc = ActionStudentQuit()
        val sendData: String = actionDesc.toScMsg()
        Logger.d("[Request] 发送学生离开房间信息给教师")
        sendPTPMsg(mRemoteID, sendData, 3)
    }

    /**
     * fetchJoinedUserList
     */
    fun fetchJoinedUserList(callback: (List<String>) -> Unit) {
        // The result arrives through the callback wrapper, not as a return value.
        mRtmCommunicator.getChannelMemberList(FetchJoinedUserListLambda(callback))
    }

    /**
     * 发送同步数据指令
     * actionType=3
     */
    private fun createRequestActionMsg(start: Int, end: Int): String {
        // Builds the ActionMessage JSON with scType 3 addressed to the teacher; onPrepare sends it
        // as is through the private String overload.
        val actionRequestPastDrawingData = ActionRequestPastDrawingData(start, end)
        return ActionMessage(actionRequestPastDrawingData.content(), 3, mRemoteID).toJson()
    }

    /**
     * sendPTPMsg
     */
    private fun sendPTPMsg(toUserID: String, msg: String, messageID: String = "") {
        // Queues first and sends from the main thread, so callers on any thread only append here.
        mSendMsgQueue.add(CMsg(toUserID, msg, messageID))
        // Each queued message also posts one loop run. Extra runs are harmless because each checks
        // the 30 ms gap before sending.
        mainThreadHandler.post {
            sendPTPMsgLoop()
        }
    }

    private fun sendPTPMsgLoop() {
        // Sends at most one message per run and only when more than 30 ms have passed. With three
        // queued messages, sends go out roughly 30 ms apart while the loop keeps rescheduling
        // itself.
        if (mSendMsgQueue.size > 0 && System.currentTimeMillis() - mLastSendPTPMsgTm > 30) {
            val msg = mSendMsgQueue.removeAt(0)
            Logger.v(msg.toString())
            mRtmCommunicator.messageInstantSend(msg.toUserID, msg.msg, msg.messageID)
            mLastSendPTPMsgTm = System.currentTimeMillis()
            // For students, each message is also sent over the RTC data stream besides RTM.
            sendPTPMsgInternal(msg.msg)
        }
        if (mSendMsgQueue.size > 0) {
            mainThreadHandler.postDelayed({
                sendPTPMsgLoop()
            }, 30L)
        }
    }

    private fun sendPTPMsgInternal(msg: String) {
        if (mUserRole == Role.STUDENT) {
            mRtcCommunicator?.sendStreamMessage(msg)
            // When more messages are still queued, the same text is sent over RTC again after 500
            // ms.
            if (mSendMsgQueue.size > 0) {
                mainThreadHandler.postDelayed({
                    mRtcCommunicator?.sendStreamMessage(msg)
                }, 500)
            }
        }
    }

    /**
     * sendPTPMsg
     */
    fun sendPTPMsg(toUserID: String, scMsg: String, scType: Int, messageID: String = "") {
        // Wraps scMsg with its type and target into ActionMessage JSON, then queues it like any
        // other message.
        sendPTPMsg(toUserID, ActionMessage(scMsg, scType, toUserID).toJson(), messageID)
    }

    /**
     * Runs the restart check, records the first-batch scTm, routes numbers the chase has already
     * passed into the low-priority list, then merges the rest into the pool and drains it. hasEnd
     * is passed on so an end-of-bulk marker can close late chasing.
     */
    private fun dealWithActionSection(
        actionSection: ActionSection, hasEnd: Boolean,
        scTm: Long,
    ) {
        // After destroy this drops the section before it can reach the pool or the callback.
        if (!mInService) {
            Logger.d("mInService is false ignore dealWithActionSection")
            return
        }

        if (actionSection.size() > 0) {

            // Same scTm for a low starting number means the same stream was sent again, so the
            // section is only logged and no clear is done.
            if (actionSection.start() < RESTART_BREAK_POINT && mFirstBatchActionLogs.indexOfKey(actionSection.start()) >= 0
                && mFirstBatchActionLogs[actionSection.start()] == scTm && !actionSection.actions.valueAt(
                    0
                ).mIsBulkDrawData
                && mCurActionSequence > RESTART_UPPER_CHECK_POINT
            ) {
                Logger.d(
                    "We skip this case of low-number commands to avoid unnecessary ActionClearAll: actionSection.start():" + actionSection.start() + " mCurActionSequence:" + mCurActionSequence + " scTm:" + scTm + " old_smTm:" + mFirstBatchActionLogs[actionSection.start()]
                )
            }

            // A section starting below RESTART_BREAK_POINT, not bulk data, while the client is
            // past RESTART_UPPER_CHECK_POINT, with an unseen or different scTm, is treated as a
            // restarted teacher stream. Example: current 200, section from 3 with a new scTm.
            if (actionSection.start() < RESTART_BREAK_POINT
                && (mFirstBatchActionLogs.indexOfKey(actionSection.start()) < 0
                        || (mFirstBatchActionLogs.indexOfKey(actionSection.start()) >= 0
                        && mFirstBatchActionLogs[actionSection.start()] != scTm))
                && !actionSection.actions.valueAt(0).mIsBulkDrawData
                && mCurActionSequence > RESTART_UPPER_CHECK_POINT
            ) {
                Logger.d(
                    "jianzheng ActionClearAll for teacher side restart mCurActionSequence:" + mCurActionSequence + " mNetActionSequence:" + mNetActionSequence + " actionSection.start:" + actionSection.start() + " actionSection.end:" + actionSection.end() + " actionSection.size:" + actionSection.size() + " scTm:" + scTm + " old_scTm:" + mFirstBatchActionLogs.get(
                        actionSection.start(),
                        -1L
                    )
                )
                // Clears local state first, then asks for the data again from sequence 0, because
                // clearActions has set mCurActionSequence to -1.
                dispatchOrderAction(SCControlClearAll.createContent())
                // The section is still merged below, now into the emptied pool.
                onPrepare("teacher side restart auto-detect")
            }

            //记录首批(seq<RESTART_BREAK_POINT)action的scTm，用于检测老师端重启
            if (actionSection.start() < RESTART_BREAK_POINT
                && (mFirstBatchActionLogs.indexOfKey(actionSection.start()) < 0
                        || (mFirstBatchActionLogs.indexOfKey(actionSection.start()) >= 0
                        && mFirstBatchActionLogs[actionSection.start()] != scTm))
            ) {
                // Records scTm for the leading keys under RESTART_BREAK_POINT; keys are ascending,
                // so the loop stops at the first one at or above it.
                val actionsSize = actionSection.actions.size()
                for (i in 0 until actionsSize) {
                    if (actionSection.actions.keyAt(i) < RESTART_BREAK_POINT){
                        mFirstBatchActionLogs.append(actionSection.actions.keyAt(i), scTm)
                    }else{
                        break
                    }
                }
            }

            // With a chasing start set, every action below it is marked store-only and queued once
            // as low priority instead of going through the ordered pool.
            if (this.mChasingBeginIndex > 0) {
                //低于追赶起点的画笔，作为低优先级数据处理
                for (action in actionSection.actions.valueIterator()) {
                    if (action.mDrawingIndex < this.mChasingBeginIndex) {
                        if(mLowPriActionMap.indexOfKey(action.mDrawingIndex)<0){
                            //低优先级的data数据，只持久化
                            action.drawType = 2
                            mLowPriPendingActions.add(action)
                            mLowPriActionMap.append(action.mDrawingIndex,true)
                            Logger.d("jianzheng Encounter below $mChasingBeginIndex STORE_ONLY-A actions ${action.mDrawingIndex} [cur:$mCurActionSequence, mChasingBeginIndex:$mChasingBeginIndex, mChasingMaxIndex:$mChasingMaxIndex, net:$mNetActionSequence hasEnd:$hasEnd] ${action}")
                        }
                    }
                }
            }

            // Actions between the chasing start and the current number that never reached the pool
            // or the low-priority list arrived too late for ordered delivery. They are queued as
            // store-only and also added to the pool so their numbers count as seen.
            if (mCurActionSequence > 0
                && mCurActionSequence > mChasingBeginIndex
            ) {
                for (i in 0 until actionSection.actions.size()) {
                    // Covers numbers from mChasingBeginIndex + 1 up to but not including
                    // mCurActionSequence.
                    if (mChasingBeginIndex + 1 <= actionSection.actions.valueAt(i).mDrawingIndex
                        && mCurActionSequence > actionSection.actions.valueAt(i).mDrawingIndex
                    ) {
                        // 已追过的序号中，存在未在本地缓存的action，需要入队持久化并且跳过
                        if (!mActionPool.isInPool(actionSection.actions.valueAt(i).mDrawingIndex) &&
                            mLowPriActionMap.indexOfKey(actionSection.actions.valueAt(i).mDrawingIndex) < 0
                        ) {
                            //低优先级的data数据，只持久化
                            actionSection.actions.valueAt(i).drawType = 2
                            mLowPriPendingActions.add(actionSection.actions.valueAt(i))
                            mLowPriActionMap.append(actionSection.actions.valueAt(i).mDrawingIndex,true)
                            actionSection.actions.valueAt(i).drawType = 2
                            //为了兜底，同时加入到mActionPool中
                            mActionPool.append(actionSection.actions.valueAt(i))
                            // Logged as an error so late arrivals of this kind show up in logs.
                            Logger.e("jianzheng Encounter long-waiting STORE_ONLY-B actions ${actionSection.actions.valueAt(i).mDrawingIndex} [cur:$mCurActionSequence, mChasingBeginIndex:$mChasingBeginIndex, mChasingMaxIndex:$mChasingMaxIndex, net:$mNetActionSequence hasEnd:$hasEnd] ${actionSection.actions.valueAt(i)} ")
                        }
                    }
                }
            }
            // Numbers below the larger of the chasing start and the current number are skipped by
            // the pool. Example: start 300, current 320, so only 320 and up are stored.
            mActionPool.append(actionSection, max(mChasingBeginIndex, mCurActionSequence))
            // Drains right away so in-order actions reach the callback as soon as their gap is
            // filled.
            retrieveActionsFromPool(hasEnd)
        }

    }

    /**
     * Takes what the pool can release, adds skipped numbers to the missing count, appends to
     * mPendingActions, may end late chasing, then dispatches both pending lists.
     */
    private fun retrieveActionsFromPool(hasEnd: Boolean) {
        if (!mInService) {
            Logger.d("mInService is false ignore retrieveActionsFromPool")
            return
        }
        val startSeq = mCurActionSequence + 1
        // Late retrieval only in state 0 after late chasing has ended; before that the pool waits
        // for each missing number.
        val actions = mActionPool.getAtRange(startSeq, mNetStat.mTcpConnectState == 0 && mLateEnd)
        if (actions != null && actions.size > 0) {

            // Numbers between the current one and the last released that were not in the batch.
            // Example: current 4 and batch [5,6,7,9] gives 9 − 4 − 4 = 1 missing.
            val currentMissedActionsSize =
                actions[actions.size - 1].mDrawingIndex - mCurActionSequence - actions.size
            mNetStat.mMissingActionCount += currentMissedActionsSize
            if (currentMissedActionsSize > 0) {
                var lastSequence = mCurActionSequence
                // For that batch, lastSequence goes 5, 6, 7, then 8 ≠ 9, and one more step reaches
                // 9, so 8 is logged as a single gap. From 7 to 11 it reaches 9 ≠ 11 and logs the
                // range [8,10].
                for (i in 0 until actions.size) {
                    if (++lastSequence != actions[i].mDrawingIndex) {
                        lastSequence++
                        if (lastSequence == actions[i].mDrawingIndex) {
                            // 单个丢帧，记录日志
                            Logger.e("retrieveActionsFromPool missed this sequence number: " + (lastSequence - 1) + ", mMissingActionCount:" + mNetStat.mMissingActionCount)
                        } else {
                            Logger.e("retrieveActionsFromPool missed this sequence range: [" + (lastSequence - 1) + ", " + (actions[i].mDrawingIndex - 1) + "], mMissingActionCount:" + mNetStat.mMissingActionCount)
                        }
                    }
                    lastSequence = actions[i].mDrawingIndex
                }
            }
            mPendingActions.addAll(actions)
            // Advances past every skipped number; a gap jumped by late retrieval is not requested
            // again from here.
            mCurActionSequence = actions[actions.size - 1].mDrawingIndex
        } else {
            // With nothing released and no end marker, there is nothing to do. With an end marker,
            // the late-end check below still runs.
            if (!hasEnd) {
                return
            }
        }
        // Late chasing ends when any of these holds: the session status has come and the current
        // number has reached it, a chasing maximum is set and reached, no maximum is set and at
        // least sequence 1 is delivered, or the message carried an end-of-bulk marker.
        if (!mLateEnd
            && (isNetHeartSequenceCome() && mCurActionSequence >= mNetActionSequence
            || (mChasingMaxIndex > 0 && mCurActionSequence >= mChasingMaxIndex)
            || (mChasingMaxIndex == -1 && mCurActionSequence >= 1)
            || hasEnd)
        ) {
            dispatchLateEnd()
            Logger.d("迟到结束[cur:" + mCurActionSequence + ", mChasingBeginIndex:" + mChasingBeginIndex + ", mChasingMaxIndex:" + mChasingMaxIndex + ", net:" + mNetActionSequence + " hasEnd:" + hasEnd + "]")
        }
        // Also runs when nothing new was released, so items the callback refused earlier are
        // offered again.
        if(mPendingActions.size > 0 || mLowPriPendingActions.size>0){
            dispatchSequenceAction()
        }
    }

    /**
     * Both lists are cleared only when the callback returns true. With a null callback the result
     * is null, so everything stays queued for the next dispatch.
     */
    private fun dispatchSequenceAction() {
        var sequenceActionConsumed:Boolean?=null
        var lowLevelSequenceActionConsumed:Boolean?=null
        if (mPendingActions.isNotEmpty()) {
            sequenceActionConsumed = mSignalActionTxnCallback?.onReceiveSequenceAction(
                mPendingActions,
                mFirstDraw,
                mLateEnd
            )
            mFirstDraw = false
            if (sequenceActionConsumed == true) {
                mPendingActions.clear()
            }
        }
        if(mLowPriPendingActions.isNotEmpty()){
            // Passes a fresh list holding the low-priority actions, not mLowPriPendingActions
            // itself.
            lowLevelSequenceActionConsumed = mSignalActionTxnCallback?.onReceiveSequenceAction(
                arrayListOf(*mLowPriPendingActions.filterIsInstance<SCDrawingAction>().toTypedArray()),
                mFirstDraw,
                mLateEnd
            )
            mFirstDraw = false
            if (lowLevelSequenceActionConsumed == true) {
                mLowPriPendingActions.clear()
            }
        }
    }

    /**
     * mLateEnd becomes true only when the callback returns true; otherwise later checks keep
     * calling onLeaveLateChasingMode.
     */
    private fun dispatchLateEnd() {
        val consumed: Boolean? = mSignalActionTxnCallback?.onLeaveLateChasingMode()
        Logger.d("dispatch lateEnd[consumed:$consumed]")
        if (consumed == true) {
            mLateEnd = true
        }
    }

    /**
     * Compares the teacher's newest drawing index with the previous one to spot a reset stream,
     * stores it, and either keeps chasing or ends late chasing before passing the status on.
     */
    private fun dispatchHeartAction(sessionStatus: ActionStateCourseSessionStatus) {
        val largestIndexOfDrawingActions: Int =
            sessionStatus.sessionStatus.largestIndexOfDrawingActions
        if (mNetActionSequence != Int.MIN_VALUE && mNetActionSequence > largestIndexOfDrawingActions) {

            // A jump from above 100 to below 50 counts as a reset: previous 400 and new 10 gives a
            // drop of 390 with 10 under 50, so everything is cleared.
            if (largestIndexOfDrawingActions < 50 && mNetActionSequence - largestIndexOfDrawingActions > 100) {
                dispatchOrderAction(SCControlClearAll.createContent())
            }

        } else if (mCurActionSequence > -1
            && mNetActionSequence == Int.MIN_VALUE && largestIndexOfDrawingActions == -1
        ) {
            // No status seen yet, local drawing already present, and the teacher reports -1: local
            // actions are cleared.
            dispatchOrderAction(SCControlClearAll.createContent())
        }
        // Assigned after the checks above, because they compare against the previous value;
        // dispatchOrderAction's clear resets it to Int.MIN_VALUE first.
        mNetActionSequence = largestIndexOfDrawingActions

        if (!mLateEnd) {
            // Chasing goes on while the local number is below the teacher's and below any positive
            // maximum. With no maximum (-1) it goes on only before sequence 1 has been delivered.
            // Example: maximum -1 and current 5 ends late chasing.
            if (mCurActionSequence < mNetActionSequence
                && (mChasingMaxIndex < 1 || mCurActionSequence < mChasingMaxIndex)
                && (mChasingMaxIndex != -1 || mCurActionSequence < 1)
            ) {
                // Either branch sends the status through dispatchOrderAction exactly once.
                dispatchOrderAction(sessionStatus)
                return
            } else {
                dispatchLateEnd()
                Logger.d("迟到结束，by dispatchHeartAction, mCurActionSequence:" + mCurActionSequence + ">=mNetActionSequence:" + mNetActionSequence)
            }
        }
        dispatchOrderAction(sessionStatus)
    }

    /**
     * Every order action goes first to onReceiveStatusAction and then, by its type, to one handler
     * method. Session status and bulk-data start return after their own handling.
     */
    private fun dispatchOrderAction(action: SCAction) {
        if (!mInService) {
            Logger.d("mInService is false ignore dispatchOrderAction $action")
            return
        }
        // Local state is cleared before the callback hears of the clear, so the callback sees the
        // engine already empty.
        if (action is SCControlClearAll) {
            Logger.d("dispatchOrderAction clearActions: $action")
            clearActions()
        }

        mSignalActionTxnCallback?.onReceiveStatusAction(action)
        // Session status is handled in full by processActionStateCourseSessionStatus and skips the
        // type branches below.
        if (action is ActionStateCourseSessionStatus) {
            processActionStateCourseSessionStatus(action)
            return
        }

        if (action is ActionStateSilence) {//关闭音频
            Logger.i(LivingLogType.SIGNAL.action+" 关闭"+action.userID+"音频")
            // The audio, video, stage and writing branches each send one SuperActionUserState for
            // action.userID with cause TEACHER and an origin string naming the action type.
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(action.userID,
                null,
                false, origin = "SignalActionEngine.ActionStateSilence",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is ActionStateUnSilence) {//打开音频
            Logger.i(LivingLogType.SIGNAL.action+" 打开"+action.userID+"音频")
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(action.userID,
                null,
                true,origin = "SignalActionEngine.ActionStateUnSilence",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is ActionStateMuteVideo) {//关闭视频
            Logger.i(LivingLogType.SIGNAL.action+" 关闭"+action.userID+"视频")
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(action.userID,
                false,
                origin = "SignalActionEngine.ActionStateMuteVideo",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is ActionStateUnMuteVideo) {//打开视频
            Logger.i(LivingLogType.SIGNAL.action+" 打开"+action.userID+"视频")
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(action.userID,
                true,origin = "SignalActionEngine.ActionStateUnMuteVideo",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is ActionMuteAll) {//全员禁音
            Logger.i(LivingLogType.SIGNAL.action+" 静音所有人")
            // An empty userID marks the mute-all and unmute-all state changes.
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState("", null,
                false,origin = "SignalActionEngine.ActionMuteAll",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is ActionUnMuteAll) {//取消全员禁音
            Logger.i(LivingLogType.SIGNAL.action+" 取消所有人静音")
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState("", null,
                true,origin = "SignalActionEngine.ActionUnMuteAll",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is ActionTeacherOnStage) {//老师上台
            Logger.i(LivingLogType.SIGNAL.action+" 老师上台")
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(action.userID,
                isOnStage = true,origin = "SignalActionEngine.ActionTeacherOnStage",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is ActionTeacherOffStage) {//老师下台
            Logger.i(LivingLogType.SIGNAL.action+" 老师下台")
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(action.userID,
                isOnStage = false,origin = "SignalActionEngine.ActionTeacherOffStage",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is SCControlStudentPermissionInfo) {//老师询问学生权限
            Logger.v(LivingLogType.SIGNAL.action+" 老师询问学生[" + action.mTargetUserID + " - " + mUserID + " ]权限")
            mLiveClassEventHandler?.onReceiveActionOfMyBehavior(
                SuperActionBehaviorAskPermission(
                    action.mMaskImageUrl,
                    action.mTargetUserID
                )
            )
        } else if (action is ActionStateWritingEnabled) {//允许书写
            Logger.i(LivingLogType.SIGNAL.action+" 允许[" + action.userID + "]书写")
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(action.userID,
                isWritingEnabled = true,origin = "SignalActionEngine.ActionStateWritingEnabled",
                cause = UserStateChangeCause.TEACHER)
            )
        }  else if (action is ActionStateWritingDisabled) {//不允许书写
            Logger.i(LivingLogType.SIGNAL.action+" 不允书写")
            mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(action.userID,
                isWritingEnabled = false, writingRevokeCode = action.reasonCode,origin = "SignalActionEngine.ActionStateWritingDisabled",
                cause = UserStateChangeCause.TEACHER)
            )
        } else if (action is ActionStateAnswerMachineStart) {//开始答题器
            Logger.i(LivingLogType.SIGNAL.action+" 开始答题器 machineID=" + action.answerMachineID)
            // Start and end of the answering machine use the same control type with different
            // first arguments; end passes zero option count and alarm time.
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOfAnsweringMachine(
                    1,
                    action.answerMachineID,
                    action.optionCount,
                    action.alarmClockTime
                )
            )

        } else if (action is ActionStateAnswerMachineEnd) {//结束答题器
            Logger.i(LivingLogType.SIGNAL.action+" 结束答题器 machineID=" + action.answerMachineID)
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOfAnsweringMachine(
                    0,
                    action.answerMachineID,
                    0,
                    0
                )
            )

        } else if (action is ActionSendMetal) {//奖励
            Logger.i(LivingLogType.SIGNAL.action+" 收到奖励 userID=" + action.userID)
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlReward(
                    action.userID,
                    action.mMedalType
                )
            )
        } else if (action is ActionStartOnlineWork) {//开始拍照答题
            Logger.i(LivingLogType.SIGNAL.action+" 开始拍照答题 onlineWork=" + action.toString())
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOnlineWork(
                    SuperActionControlOnlineWork.ONLINEWORK.START,
                    action.onsiteHomeworkID,
                    action.materialID,
                    action.presentingPage,
                    onlineRemainTime = action.durationTime
                )
            )

        } else if (action is ActionEndOnlineWork) {//结束拍照答题
            Logger.i(LivingLogType.SIGNAL.action+" 结束拍照答题 onlineWork=" + action.toString())
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOnlineWork(
                    SuperActionControlOnlineWork.ONLINEWORK.END,
                    action.onsiteHomeworkID,
                    action.materialID,
                    action.presentingPage,
                )
            )

        } else if (action is ActionRedoOnlineWork) {//重做拍照答题
            Logger.i(LivingLogType.SIGNAL.action+" 重做拍照答题 onlineWork=" + action.toString())
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOnlineWork(
                    SuperActionControlOnlineWork.ONLINEWORK.REDO,
                    action.onsiteHomeworkID
                )
            )

        } else if (action is ActionJudgeOnlineWork) {//评价拍照答题
            Logger.i(LivingLogType.SIGNAL.action+" 评价拍照答题 onlineWork=" + action.toString())
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOnlineWork(
                    SuperActionControlOnlineWork.ONLINEWORK.JUDGE,
                    action.onsiteHomeworkID,
                    judgeScore = action.judgeScore
                )
            )

        } else if (action is ActionReloadOnlineWork) {//重载拍照答题
            Logger.i(LivingLogType.SIGNAL.action+" 重载拍照答题 onlineWork=" + action.toString())
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOnlineWork(
                    SuperActionControlOnlineWork.ONLINEWORK.RELOAD,
                    action.onsiteHomeworkID,
                    url = action.newUrl
                )
            )

        } else if (action is ActionRandomSetup) {//随机选建立
            Logger.i(LivingLogType.SIGNAL.action+" 随机选建立")
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOfRandom(
                    SuperActionControlOfRandom.RANDOM.SETUP
                )
            )

        } else if (action is ActionRandomIDsAndRoll) {//随机选开始
            Logger.i(LivingLogType.SIGNAL.action+" 随机选开始")
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOfRandom(
                    SuperActionControlOfRandom.RANDOM.ROLL,
                    userIDs = action.nameList
                )
            )

        } else if (action is ActionRandomUnPick) {//随机选置为初始状态
            Logger.i(LivingLogType.SIGNAL.action+" 随机选置为初始状态")
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOfRandom(
                    SuperActionControlOfRandom.RANDOM.UNPICK
                )
            )

        } else if (action is ActionRandomPick) {//随机选选中
            Logger.i(LivingLogType.SIGNAL.action+" 随机选选中 userID=" + action.userID)
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOfRandom(
                    SuperActionControlOfRandom.RANDOM.PICK,
                    userIDPicked = action.userID
                )
            )

        } else if (action is ActionRandomComplete) {//随机选完成
            Logger.i(LivingLogType.SIGNAL.action+" 随机选完成")
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOfRandom(
                    SuperActionControlOfRandom.RANDOM.COMPLETE
                )
            )

        } else if (action is ActionRandomExit) {//随机选关闭
            Logger.i(LivingLogType.SIGNAL.action+" 随机选关闭")
            mLiveClassEventHandler?.onReceiveActionOfControl(
                SuperActionControlOfRandom(
                    SuperActionControlOfRandom.RANDOM.EXIT
                )
            )

        }else if (action is SCDrawActionSendBulkData) {//批量画笔数据，进入追赶模式
            // Bulk data starts chasing only for subType "0" and only when the local number is
            // below the chase start. Otherwise it falls through and is only passed to
            // onReceiveStatusAction.
            Logger.d("mCurActionSequence:${mCurActionSequence} rightChasingStartIndex:${action.rightChasingStartIndex}")
            if ("0" == action.subType
                && mCurActionSequence < action.rightChasingStartIndex
            ) {
                // Sets the chasing start from rightChasingStartIndex; for 300 the start becomes
                // 300.
                mChasingBeginIndex = action.rightChasingStartIndex - 1 + 1
                // With current set to 299, the next pool drain begins at 300, and older actions go
                // the low-priority route in dealWithActionSection.
                mCurActionSequence = mChasingBeginIndex - 1
                // A non-positive maxChasingIndex leaves the previous maximum in place.
                if (action.maxChasingIndex > 0) {
                    mChasingMaxIndex = action.maxChasingIndex
                }
                Logger.d("ActionSendBulkDrawingData mChasingBeginIndex:$mChasingBeginIndex mChasingMaxIndex:$mChasingMaxIndex action.mRcvTime:${action.mRcvTime}")
                return
            }
        } else if (action is ActionTeachingVideoMode) {
            //播放视频 state=1:开始播放
            Logger.i(LivingLogType.SIGNAL.action+" 播放视频 state=" + action.state + ", origUserId=" + action.mOriginatorUserID)
            // The originator becomes the user whose video playback state changes; state 1 means
            // playing, any other value means not.
            mLiveClassEventHandler?.onReceiveActionOfUserState(
                SuperActionUserState(
                    action.mOriginatorUserID.toString(),
                    isPlayVideo = action.state == 1,
                    origin = "播放视频",
                    cause = UserStateChangeCause.TEACHER
                )
            )

        } else if(action is ActionVideoCardPlayStatus) {
            processActionStateVideoCardStatus(action)

        }else if (action is ActionStateCameraVideo) {
            // translateState turns status and reason into the pair passed on; a userID that does
            // not parse gives -1.
            val videoState = ActionStateCameraVideo.Companion.translateState(action.videoStatus, action.reason)
            mLiveClassEventHandler?.onRemoteVideoStateChanged(
                action.userID.myToInt(-1),
                videoState.first,
                videoState.second,
                100
            )
        }
    }
    private fun processActionStateVideoCardStatus(action: ActionVideoCardPlayStatus) {
        mLiveClassEventHandler?.onReceiveActionOfVideoCardStatus(action)
    }

    /**
     * Splits the user list three ways: the teacher (mRemoteID) is marked in the video room and
     * sent as a user state, the local user goes to self state, and everyone else goes to user
     * state. Only non-teacher users fill the front-seat list.
     */
    private fun processActionStateCourseSessionStatus(action: ActionStateCourseSessionStatus) {
        val mixStudentList = ArrayList<SuperActionUserState>() 
        action.userStateList.forEach {
            it.origin = "SignalActionEngine.processActionStateCourseSessionStatus"
            if (it.userID == mRemoteID) {
                it.isInTheVideoRoom = true
                mLiveClassEventHandler?.onReceiveActionOfUserState(it)
            } else if (it.userID == mUserID) {
                mLiveClassEventHandler?.onReceiveActionOfSelfState(it)
                mixStudentList.add(it)
            } else {
                mLiveClassEventHandler?.onReceiveActionOfUserState(it)
                mixStudentList.add(it)
            }
        }
        // Every blacklisted user gets an all-off state with origin onSelfLeaved and cause RTC; the
        // local user's goes through the self-state path.
        action.blackUserList.forEach {
            if (it == mUserID) {
                // 自己在黑名单中，按离开处理
                mLiveClassEventHandler?.onReceiveActionOfSelfState(SuperActionUserState(
                    it, false, false, null, 0, null, false, false, 0, false, null, false,
                    origin = "onSelfLeaved" ,
                    cause = UserStateChangeCause.RTC
                ))
            } else {
                mLiveClassEventHandler?.onReceiveActionOfUserState(SuperActionUserState(
                    it, false, false, null, 0, null, false, false, 0, false, null, false,
                    origin = "onSelfLeaved",
                    cause = UserStateChangeCause.RTC
                ))
            }
        }
        // Summary callbacks come after the per-user ones, so handlers see each user's state before
        // the list, course status and front-seat updates.
        mLiveClassEventHandler?.onReceiveActionOfBlackList(action.blackUserList)
        mLiveClassEventHandler?.onReceiveActionOfCourseStatus(action.sessionStatus)
        mLiveClassEventHandler?.onReceiveActionOfFrontSeatUserList(mixStudentList,0)
    }

    /**
     * Returns every sequence, chasing and watermark field to its start value, so the next stream
     * is read as new, including its low numbers.
     */
    private fun clearActions() {
        mPendingActions.clear()
        mLowPriPendingActions.clear()
        mLowPriActionMap.clear()
        mActionPool.clear()
        mFirstBatchActionLogs.clear()
        mCurActionSequence = -1
        mChasingBeginIndex = -1
        mChasingMaxIndex = -1
        mNetActionSequence = Int.MIN_VALUE
        mCurOrderSequence = -1
        mCurHeartSequence = -1
        mCurMsgSequence = -1
        mLateEnd = false

        // Network timers are reset too; mTcpConnectState is not touched.
        mNetStat.resetStatData()
    }

    /**
     * Entry for RTC stream messages; as FROM_UDP_RTC they pass onReceiveMsg only when fromUid is
     * the teacher.
     */
    fun triggerReceiveMsg(msg: String, fromUid: String){
        onReceiveMsg(
            msg,
            ActionBingoCommSource.FROM_UDP_RTC,
            fromUid
        )
    }

    /**
     * Drops point-to-point and RTC messages not sent by mRemoteID, and channel messages that are
     * the local user's own echo. Everything else is parsed on the main thread after a 2 ms delay.
     */
    fun onReceiveMsg(msg: String, fromSrc: ActionBingoCommSource, fromUid: String, rawData: ByteArray? = null) {
        if ((fromSrc == ActionBingoCommSource.FROM_RTM_PTP || fromSrc == ActionBingoCommSource.FROM_UDP_RTC) && mRemoteID != fromUid
            || fromSrc == ActionBingoCommSource.FROM_RTM_CHANNEL && mUserID == fromUid
        ) {
            Logger.d("Discard msg: $fromUid $fromSrc $msg");
            return
        }
        mainThreadHandler.postDelayed({
            receiveMsgInternal(msg, fromSrc, fromUid, rawData)
        }, 2L)
    }

    private fun receiveMsgInternal(msg: String, fromSrc: ActionBingoCommSource, fromUid: String, rawData: ByteArray? = null) {
        // The public fields are overwritten even when the message is later ignored for scRec.
        actionsFlow = ActionMsgProcessor.parseActionsFlow(msg)
        this.scRec = actionsFlow?.scRec

        // Only for super-developer builds, and only for RTM messages.
        if (AppConfig.isSuperDeveloper && (fromSrc == ActionBingoCommSource.FROM_RTM_CHANNEL || fromSrc == ActionBingoCommSource.FROM_RTM_PTP)) {
            ReporterManager.pushSignalMsg("${fromSrc},${fromUid},$msg")
        }

        actionsFlow?.let {
            // A message is handled only when it has no recipient, is marked "-1", or names the
            // local user.
            if (scRec == null || scRec == "-1" || scRec == mUserID) {
                // scTm must be set before the parse loop, since updateStatAndCheckDup reads it
                // through createActionBingo.
                this.scTm = it.scTm
                this.scType = it.scType
                this.scMsg = it.scMsg

                when (scType) {
                    2 -> {
                        Logger.d("MESSAGE_META_FOR_PRIVATE_MSG: $msg")
                        // Private and public chat share mCurMsgSequence, so a chat with scTm not
                        // above the last delivered one of either kind is dropped.
                        if (mCurMsgSequence < scTm) {
                            mCurMsgSequence = scTm
                            mLiveClassEventHandler?.onReceivePrivateChatMsg(it)
                        }
                    }

                    5 -> {
                        Logger.d("MESSAGE_META_FOR_DISCUSS_MSG: $msg")
                        if (mCurMsgSequence < scTm) {
                            mCurMsgSequence = scTm
                            mLiveClassEventHandler?.onReceivePublicChatMsg(it)
                        }
                    }
                    // Binary pieces go to BinaryResourceManager stamped with arrival time. With
                    // raw bytes the JSON is read as RtmBinarySegment carrying the sender; without
                    // them, as PartitionBinary.
                    6 -> {//二进制数据
                        if((rawData != null) && rawData.isNotEmpty()){
                            val binary = mGson.fromJson(scMsg, RtmBinarySegment::class.java)
                            binary.rawData = rawData
                            binary.timestamp = System.currentTimeMillis()
                            binary.fromId = fromUid
                            BinaryResourceManager.push(binary)
                        }else{
                            val binary = mGson.fromJson(scMsg, PartitionBinary::class.java)
                            binary.timestamp = System.currentTimeMillis()
                            BinaryResourceManager.push(binary)
                        }
                    }

                    else -> {
                        // All other types carry action strings; each non-empty one is turned into
                        // an action and sorted as drawing, order or end-of-bulk.
                        msgStrList.clear()
                        msgStrList.addAll(ActionMsgProcessor.parseActMsgStrList(scMsg))
                        if (msgStrList.isNotEmpty()) {
                            var actions: SparseArray<SCDrawingAction>? = null
                            var hasEnd = false
                            // 本条消息中出现过批量画笔数据后，后续action都标记为批量数据
                            var hasBulkData = false
                            // Set when a channel bulk-data action is followed by a segment listing
                            // the local user; only index 1 is then skipped as that list.
                            var hasBand = false
                            for (i in msgStrList.indices) {
                                if (msgStrList[i].isNotEmpty()) {
                                    if ((hasBand && (i == 1))) {
                                        continue
                                    }
                                    // updateStatAndCheckDup is passed as the duplicate check, and
                                    // a null result skips the string.
                                    val actionBingoPair =
                                        ActionMsgProcessor.createActionBingo(msgStrList[i], scType, fromSrc, this::updateStatAndCheckDup)
                                    if (actionBingoPair != null) {
                                        val actionBingo = actionBingoPair.first
                                        val getSeqNum = actionBingoPair.second
                                        val getActionType = actionBingoPair.third

                                        // Actions without an originator take the sender's id;
                                        // srcType differs only for actions whose originator is the
                                        // local user.
                                        if (actionBingo.mOriginatorUserID == 0L) {
                                            actionBingo.mOriginatorUserID = fromUid.toLong()
                                            actionBingo.srcType = 0x04
                                        } else if (actionBingo.mOriginatorUserID == mUserID.toLong()) {
                                            actionBingo.srcType = 0x10
                                        } else {
                                            actionBingo.srcType = 0x04
                                        }

                                        // Once a bulk-data action has been seen in this message,
                                        // it and every later action are flagged as bulk data,
                                        // which the restart check in dealWithActionSection leaves
                                        // alone.
                                        if (actionBingo is SCDrawActionSendBulkData) {
                                            hasBulkData = true
                                        }
                                        actionBingo.mIsBulkDrawData = hasBulkData
                                        // Drawing actions are only collected here and go to
                                        // dealWithActionSection once the whole message is parsed;
                                        // a repeated number keeps the last one.
                                        if (MessageActionType.isDrawingAction(getActionType)) {
                                            if (actions == null) {
                                                actions = SparseArray()
                                            }
                                            actions.put(getSeqNum, actionBingo as SCDrawingAction)
                                        } else if (MessageActionType.isOrderAction(getActionType)) {
                                            if (actionBingo is ActionStateCourseSessionStatus) {
                                                // Session status uses its own watermark, so one
                                                // repeated status never gets past the order
                                                // watermark.
                                                if (scTm > mCurHeartSequence) {
                                                    dispatchHeartAction(actionBingo)
                                                    mCurHeartSequence = scTm
                                                }
                                            } else if (actionBingo is SCDrawActionSendBulkData) {
                                                // Bulk data is dispatched before the band check, so
                                                // chasing indices are set even when the rest of a
                                                // channel message is then dropped.
                                                dispatchOrderAction(actionBingo)
                                                // 频道消息中，下一段为目标用户列表
                                                if (actionBingo.mFromSrc== ActionBingoCommSource.FROM_RTM_CHANNEL && i < msgStrList.size - 1) {
                                                    // The next segment is a comma-separated id list;
                                                    // hasBand is true only when it contains mUserID
                                                    // exactly.
                                                    hasBand = msgStrList[i+1].split(",").contains(mUserID)
                                                }
                                                // A channel bulk message not listing the local user
                                                // ends parsing here, dropping the drawing actions
                                                // gathered so far in this message.
                                                if (actionBingo.mFromSrc == ActionBingoCommSource.FROM_RTM_CHANNEL && !hasBand) {
                                                    return
                                                }
                                            } else {
                                                //用scTm过滤重复的指令消息
                                                if (scTm > mCurOrderSequence) {
                                                    // Other order actions need a newer scTm than the
                                                    // last one dispatched, so a second order action in
                                                    // the same message, with the same scTm, is dropped.
                                                    dispatchOrderAction(actionBingo)
                                                    mCurOrderSequence = scTm
                                                }
                                            }
                                        } else if (MessageActionType.isEndBulkData(getActionType)) {
                                            // An end-of-bulk marker only sets the flag; its effect
                                            // comes through dealWithActionSection or
                                            // retrieveActionsFromPool.
                                            hasEnd = true
                                        } else {
                                            Logger.e("Unknown action!! $msg")
                                        }
                                    }
                                }
                            }
                            // A message with only an end marker still drains the pool with hasEnd
                            // true, which can end late chasing.
                            if (actions == null || actions.size() == 0) {
                                if (hasEnd) {
                                    Logger.d("This causes coredump since non-main thread touch UI change.")
                                    retrieveActionsFromPool(hasEnd)
                                }
                            } else {
                                val start = actions.keyAt(0)
                                val end = actions.keyAt(actions.size() - 1)
                                // start and end are read before the section is handed on, for the
                                // size check below.
                                dealWithActionSection(ActionSection(actions), hasEnd, scTm)
                                if (end - start + 1 != actions.size()) {
                                    Logger.v("=====[error] maybe parse msg error, size error start:$start，end:$end, actions.size:${actions.size()}, mChasingBeginIndex:$mChasingBeginIndex")
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    private fun lastActionTm():Int{
        return mNetStat.ns_lastActionTm
    }

    fun teacherInRoomByRtm():Boolean{
        return mRtmCommunicator.teacherInRoom()
    }

    /**
     * True when RTM shows no teacher and no action has come for ten check intervals, which is 10
     * minutes with the 60 s interval.
     */
    private fun teacherOfflineByNoMsg(): Boolean {
        return !teacherInRoomByRtm() && SCAction.currentTime - lastActionTm() >= TEACHER_REAL_LEAVE_CHECK_TIME_INTERVAL * 10
    }

    /**
     * Arms the repeating check only once; later calls do nothing until cancelTeacherLeaveTimeCheck
     * clears the flag.
     */
    fun teacherLeaveTimeCheck() {
        if (!mTeacherLeaveCheck) {
            mTeacherLeaveCheck = true
            mainThreadHandler.postDelayed(
                mRunnableTeacherRealLeaveCheck,
                TEACHER_REAL_LEAVE_CHECK_TIME_INTERVAL
            )
        }
    }

    /**
     * Reschedules only while the flag is still set, so a cancel between runs stops the chain.
     */
    private fun teacherRealLeaveCheckTimeDelayed() {
        if (mTeacherLeaveCheck) {
            mainThreadHandler.postDelayed(
                mRunnableTeacherRealLeaveCheck,
                TEACHER_REAL_LEAVE_CHECK_TIME_INTERVAL
            )
        }
    }

    fun cancelTeacherLeaveTimeCheck() {
        Logger.d("Teacher is back. Cancel teacherRealLeaveCheck()")
        mTeacherLeaveCheck = false
        // Removing the posted runnable stops a pending run from firing after the teacher is back.
        mainThreadHandler.removeCallbacks(mRunnableTeacherRealLeaveCheck)
    }

    /**
     * Decides whether RTM traffic has gone quiet while the teacher is present and, if so, starts a
     * reconnect.
     */
    private fun networkStat() {
        val curTimeMs: Int = SCAction.currentTime
        // mTimeOfTeacherJoinRtm is 0 until the teacher joins RTM, so this is very large before
        // then.
        val disconnectTimeMs: Long = System.currentTimeMillis() - mTimeOfTeacherJoinRtm
        val lastRtmPtpRcvTime: Int = curTimeMs - mNetStat.ns_lastRTMActionPkgTm
        val lastActionTime: Int = curTimeMs - mNetStat.ns_lastActionTm

        // Needs the teacher in the room, not just left, and joined over 30 s ago. Then either no
        // RTM action for over 60 s, or none for over 32 s while some action arrived within the
        // last 20 s.
        if (mSignalActionTxnCallback != null && mSignalActionTxnCallback!!.teacherInRoomByRtcRtm() && mSignalActionTxnCallback != null
            && !mSignalActionTxnCallback!!.teacherJustLeave() &&
            disconnectTimeMs > SELF_HEARTBEAT_TIME_INTERVAL * 15
            && ((lastRtmPtpRcvTime > SELF_HEARTBEAT_TIME_INTERVAL * 30) || (lastRtmPtpRcvTime > SELF_HEARTBEAT_TIME_INTERVAL * 16 && lastActionTime < SELF_HEARTBEAT_TIME_INTERVAL * 10))
        ) {
            // The RTM timestamp is set to now only when a reconnect actually starts, so the next
            // heartbeat does not trigger at once.
            if (leaveAndRejoinDataEngine()) {
                mNetStat.ns_lastRTMActionPkgTm = curTimeMs
                mNumOfReconnectTries += 1
                if (mNumOfReconnectTries >= 5) {
                    mSignalActionTxnCallback?.onSignalStateChange(STATUS_NO_RTMUDP_PKG_TOOLONG)
                }
            }
        }
    }

    /**
     * Starts at most one reconnect per 2 minutes and only from state 0. Returns true when the
     * coroutine was launched, not when the reconnect succeeds.
     */
    private fun leaveAndRejoinDataEngine():Boolean {
        if (mNetStat.mTcpConnectState == 0
            && System.currentTimeMillis() - mTimeStampOfLastEngineStart > 2 * 60 * 1000
        ) {
            // State 1 blocks networkStat, onPrepare and late retrieval until the coroutine puts it
            // back to 0.
            mNetStat.mTcpConnectState = 1

            // Runs on the main dispatcher, so its state writes use the same thread as the handler
            // posts.
            GlobalScope.launch (Dispatchers.Main) {
                Logger.d("Trigger Rtm re-connect, mMissingActionCount:" + mNetStat.mMissingActionCount)
                mSignalActionTxnCallback?.setDisconnectedByUser()
                mRtmCommunicator.disconnect()
                // Disconnects, waits 1.5 s, connects, and waits 2 s more before resetting stats,
                // so the quiet-traffic timers start from the rejoin.
                delay(1500)
                mRtmCommunicator.connect()
                delay(2000)
                // Resetting also clears the missing-action count and the first-action flag.
                mNetStat.resetStatData()
                mNetStat.mTcpConnectState = 0
                mTimeStampOfLastEngineStart = System.currentTimeMillis()
            }
            return true
        }
        return false
    }

    /**
     * A real index, including -1, is stored once any course session status has been handled.
     */
    private fun isNetHeartSequenceCome(): Boolean {
        return mNetActionSequence != Int.MIN_VALUE
    }

    fun onChannelUserJoined(account: String) {
        mSignalActionTxnCallback?.onChannelUserJoined(account)
    }

    fun onStudentLeaved(userId: String) {
        mSignalActionTxnCallback?.onStudentLeaved(userId)
    }

    fun onSendMsgSuccess(messageID: String) {
        mSignalActionTxnCallback?.onSendMsgSuccess(messageID)
    }

    /**
     * Posted to the main thread, so the callback is read when the post runs; after destroy it is
     * null and nothing is delivered.
     */
    fun onSignalStateChange(status: Int) {
        mainThreadHandler.post {
            mSignalActionTxnCallback?.onSignalStateChange(status)
        }
    }

    /**
     * A join refreshes mTimeOfTeacherJoinRtm, which holds off networkStat reconnects for the next
     * 30 s.
     */
    fun onTeacherStateChange(inRoom: Boolean) {
        if (inRoom) {
            mTimeOfTeacherJoinRtm = System.currentTimeMillis()
            mSignalActionTxnCallback?.onTeacherReJoin()
            Logger.d("onTeacherStateChange teacher is inRoom. Update mLastRTMActionPkgTm to the latest")
        } else {
            mSignalActionTxnCallback?.onTeacherLeaved()
        }
    }

    fun onSignalLoginSuccess() {
        mSignalActionTxnCallback?.onSignalLoginSuccess()
    }

    /**
     * After this, dispatching stops through mInService, the callback is gone, and the leave check
     * is cancelled. Queued handler posts such as send loops or delayed receives are not removed
     * here.
     */
    fun destroy(releaseRtmClient: Boolean = true) {
        mInService = false
        mSignalActionTxnCallback = null
        mRtmCommunicator.destroy(releaseRtmClient)
        mainThreadHandler.removeCallbacks(mRunnableTeacherRealLeaveCheck)
        mTeacherLeaveCheck = false
        mNetStat.resetStatData()
        mNetStat.mTcpConnectState = 0
    }


//----------------------------update stat data and check actions duplicate versions-------------------------------//

    /**
     * @return true for duplicate action; false otherwise
     */
    private fun updateStatAndCheckDup(
        seq: Int,
        actionType: Int,
        fromSrc: ActionBingoCommSource,
    ): Boolean {
        // Every parsed action refreshes the last-action time and the first-action flag, even when
        // it turns out to be a duplicate.
        mNetStat.ns_lastActionTm = SCAction.currentTime
        mNetStat.ns_fFirstActionBingo = true
        // Only RTM channel and point-to-point actions count as RTM traffic for networkStat; RTC
        // stream actions do not.
        if (ActionBingoCommSource.FROM_RTM_CHANNEL == fromSrc || ActionBingoCommSource.FROM_RTM_PTP==fromSrc) {
            mNetStat.ns_lastRTMActionPkgTm = mNetStat.ns_lastActionTm
        }
        // Bulk-data actions keep chasing mode alive by refreshing this time, see
        // switchOutChasingMode.
        if (MessageActionType.ACTION_SEND_BULK_DRAWING_DATA == actionType) {
            mNetStat.ns_lastBulkDrawActionTm = mNetStat.ns_lastActionTm
        }
        if (MessageActionType.isDrawingAction(actionType)) {
            // Numbers up to 20 are never reported as duplicates, so repeated low numbers still
            // reach dealWithActionSection and its restart check. Higher numbers are duplicates
            // once in the pool or the low-priority map.
            return seq > 20 && (mActionPool.isInPool(seq) || mLowPriActionMap.indexOfKey(seq) >= 0)
        } else if (MessageActionType.isOrderAction(actionType) && MessageActionType.ACTION_SEND_BULK_DRAWING_DATA != actionType) {
            // Same scTm watermarks that receiveMsgInternal uses to filter dispatch; bulk data is
            // excluded and never counted as a duplicate.
            return if (MessageActionType.ACTION_COURSE_SESSION_STATUS == actionType) {
                scTm <= mCurHeartSequence
            } else {
                scTm <= mCurOrderSequence
            }
        }
        return false
    }

//-------------------------- Chasing mode check --------------------------------

    /**
     * 追赶模式下，超过阈值未收到批量画笔数据，则退出追赶模式
     */
    private fun switchOutChasingMode(): Boolean {
        val curTimeMs: Int = SCAction.currentTime
        // Leaves state 3 after more than 8 s without bulk data, or after more than 3 s when no
        // action has arrived since the last stats reset.
        if (mNetStat.mTcpConnectState == 3 && (curTimeMs - mNetStat.ns_lastBulkDrawActionTm > SWITCH_OUT_CHASING_TIME ||
                    !mNetStat.ns_fFirstActionBingo && curTimeMs - mNetStat.ns_lastBulkDrawActionTm > 3000)
        ) {
            Logger.d("jianzheng: leave chasing drawing mode: mTcpConnectState 3-->0, mCurActionSequence=" + mCurActionSequence + " mChasingBeginIndex=" + mChasingBeginIndex + " mChasingMaxIndex=" + mChasingMaxIndex)
            // Returns true only on the switch itself, so heartBeatCheck ends late chasing once per
            // switch.
            mNetStat.mTcpConnectState = 0
            return true
        }
        return false
    }

    /**
     * Sends only while in service, straight to the RTM communicator without the point-to-point
     * queue.
     */
    fun sendChanelMsg(msgText: String, rawData: ByteArray?, targetUserID: Long, isInDataChanel: Boolean) {
        if(!mInService){
            return
        }
        mRtmCommunicator.sendChanelMsg(msgText, rawData, targetUserID, isInDataChanel)
    }

    /**
     * The STATUS_ values are the codes passed to onSignalStateChange.
     */
    companion object {
        const val STATUS_RTMUDP_PKG_LOSS_RECOVER: Int = 1
        const val STATUS_RTMUDP_PKG_LOSS_HIGH: Int = 2
        const val STATUS_NO_RTMUDP_PKG_TOOLONG: Int = 3

        const val STATUS_RTM_LOGINING: Int = 4
        const val STATUS_RTM_IN_CHANNEL: Int = 5
        const val STATUS_RTM_OUT_CHANNEL: Int = 6

        const val STATUS_RTM_REQUEST_ACTION: Int = 7
        const val STATUS_RTM_DISCONNECT_REMOTE_LOGIN: Int = 8
        const val STATUS_RTM_LOGIN_FAILED_MULTIPLE_TIMES: Int = 9
        const val STATUS_RTM_LOGIN_FAILED: Int = 10


        /**
         * networkStat multiplies this: 15× is the 30 s join guard, 30× the 60 s and 16× the 32 s
         * RTM silence limits, and 10× the 20 s recent-action window.
         */
        private const val SELF_HEARTBEAT_TIME_INTERVAL: Long = 2000

        // 池中action等待超过该时长(毫秒)则不再等待
        const val ACTION_LONG_WAIT_TIME: Long = 3000

        // 老师离开后，每隔该时长(毫秒)检测一次老师是否真正离开
        private const val TEACHER_REAL_LEAVE_CHECK_TIME_INTERVAL: Long = 60 * 1000
        const val THRESHOLD_NO_RTM_WARNING: Int = 60 * 1000

        const val THRESHOLD_NO_MSG_WARNING: Int = 32 * 1000

        const val MISSING_ACTION_THRESHOLD: Int = 15

        const val SWITCH_OUT_CHASING_TIME: Long = 8000

        const val THRESHOLD_WAIT_TIME_SINCE_LAST_RTMPKG: Int = 75 * 1000
        const val THRESHOLD_WAIT_TIME_SINCE_LAST_CONNECT: Int = 60 * 1000
        const val THRESHOLD_TEACHER_JOINED: Int = 30 * 1000

        /**
         * Low sequence numbers below this are tracked by scTm for restart detection; a restart is
         * only considered once the client is past the upper check point.
         */
        const val RESTART_BREAK_POINT: Int = 20//定义恢复的断点值
        const val RESTART_UPPER_CHECK_POINT: Int = 150//定义恢复检测的上限值

        /**
         * One shared placeholder with index 0 put in every taken pool slot; its 0 index is what
         * breaks the run test in getAtRange.
         */
        val mPlaceHolderAction: SCDrawingActionNone = SCDrawingActionNone(0)
    }
}
