/*
 * Builds a popup chat window for a live class, in which students read and send messages in a
 * public discussion. Outgoing text is packed into a delimited string together with a key, the user
 * id and a seconds timestamp. It is then passed to the owner's callback or to
 * LiveClassBehaviorManager, depending on the course type. Incoming batches come back through
 * addPublicMessage and are parsed by handlerDiscussMsg into DiscussMsg items, and setupLastKey
 * advances lastTime as they are parsed. The list accumulates even while discussion is closed, so
 * changeDiscussStatus can later show or hide it.
 */
package com.dalvator.agencystudent.features.liveclass.panels.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.DiscussClose
import com.dalvator.agencystudent.bean.DiscussMsg
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.ActionMessage
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.extensions.dp2px
import com.dalvator.agencystudent.features.liveclass.views.AutoSizeKeyboard
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch
import com.dalvator.common.extensions.toast
import com.dalvator.common.extensions.validateActivity
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import org.joda.time.DateTime
import org.joda.time.Seconds

/**
 * The context must be a StudentBaseActivity, because the last init block casts it.
 * mMessageSendCallBack receives outgoing packets for RTMP courses, and mCloseCallBack runs
 * whenever the popup is dismissed.
 */
class LiveClassBaseMessageWindow(
        val context: Context,
        private val mMessageSendCallBack: (String, Int) -> Unit,
        private val mCallBack: (id: Int, indexList: ArrayList<String>) -> Unit,
        private var mCloseCallBack: () -> Unit
) {

    /**
     * Holds the largest seconds value seen in parsed messages and only ever grows, via
     * setupLastKey. sendMessage derives the next message key from it.
     */
    private var lastTime: Long = 0

    private val mActionPrivateMessageList: ArrayList<MultiItemEntity> = ArrayList()
    /**
     * Receives every parsed public message, even while discussion is closed, so reopening can
     * display the backlog.
     */
    private val mActionPublicMessageList: MutableList<DiscussMsg> = ArrayList()

    private val minMarginBottom = dp2px(15)
    private val midMarginBottom = dp2px(19)
    private val maxMarginBottom = dp2px(50)

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.base_live_class_chat, null)
    /**
     * The measure call's result is discarded: the height is the screen height minus 50dp, for
     * example 1920 - 150 = 1770 at density 3.
     */
    private val mRootHeight: Int = (rootView.measure(0, 0))
            .let { DisplayUtils.getScreenHeightPixels(context) - dp2px(50) }
    /**
     * Keeps a 280:320 aspect ratio with integer division, for example 1770 * 280 / 320 = 1548.
     */
    private val mRootWidth: Int = mRootHeight.times(280).div(320)

    /**
     * Focusable, so the EditText can raise the keyboard. Outside touches dismiss the popup, which
     * fires the dismiss listener set in the last init block.
     */
    private val popupWindow: PopupWindow = PopupWindow(rootView, mRootWidth, mRootHeight)
            .apply {
                inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                isFocusable = true
                isOutsideTouchable = true
            }

    private val rvPublicChat = rootView.findViewById<RecyclerView>(R.id.rvPublicChat)

    private val sendEdiText = rootView.findViewById<AppCompatEditText>(R.id.sendEdiText).apply {
        afterTextChanged {
            // This lambda only runs on text changes after construction, by which time btnSend is
            // initialised.
            btnSend.isEnabled = !it.isNullOrEmpty()
        }
    }

    private val btnSend = rootView.findViewById<Button>(R.id.btnSend).apply {
        setNoDoubleClickCallback {
            sendMessage(this@LiveClassBaseMessageWindow.context)
        }
    }

    /**
     * Properties initialise in declaration order, so this block runs before mAdapterPublic exists
     * and must not touch the adapter.
     */
    init {
        Logger.d("isOpenDiscuss:${isOpenDiscuss()}")
        if (isOpenDiscuss()) {
            sendEdiText.hint = "开始讨论..."
            sendEdiText.isEnabled = true
            btnSend.isEnabled = true
        } else {
            sendEdiText.hint = "当前禁止讨论..."
            sendEdiText.isEnabled = false
            btnSend.isEnabled = false
        }
        // IME_NULL covers the Enter key from a hardware keyboard. Returning true consumes every
        // editor action, including ones that do not send.
        sendEdiText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                sendMessage(context)
            }
            true
        }
    }

    /**
     * Empty text does nothing. Otherwise the text is either refused for a blacklisted user or
     * packaged and dispatched, and in both cases the input is cleared and the keyboard hidden.
     */
    private fun sendMessage(context: Context) {
        sendEdiText.text.let {
            if (!it.isNullOrEmpty()) {
                val message = it.toString()

                // check black list
                if (LiveClassDataManager.mCourseStatus.blackList.contains(LoginManager.uid)) {
                    // Blocked users only get a toast, but their text is still cleared below.
                    context.toast("你已被教师加入小黑屋，无法在公共讨论区发言。")
                } else {
                    // The timestamp is the number of whole seconds between a fixed reference date
                    // and now, the same measure handlerDiscussMsg clamps against.
                    val mToDayDate = DateTime("2019-05-01")
                    val toDayTime = DateTime()
                    val mSecondDiffer: Long
                    Seconds.secondsBetween(mToDayDate, toDayTime).let { mSecondDiffer = it.seconds.toLong() }

                    // The key is 0 before any message has been parsed. Otherwise it is one past
                    // the newest seen time, for example lastTime 4000 gives 4001.
                    val mKey = if (lastTime == 0L) 0 else lastTime + 1
                    // Wire format is "key,uid,seconds" then the separator "&#12&+-X?" then the
                    // text; handlerDiscussMsg splits on the same separator and on commas, so both
                    // sides must change together.
                    val packageMessage = StringBuilder().append(mKey).append(",")
                            .append(LoginManager.uid).append(",")
                            .append(mSecondDiffer).append(",&#12&+-X?").append(message).toString()

                    // RTMP courses hand the packet to the owner with code 5. Other courses raise
                    // internal event type 11 instead.
                    if (LiveClassDataManager.mCourseEntity?.isRTMPCourse() == true) {
                        mMessageSendCallBack.invoke(packageMessage, 5)
                    } else {
                        val internalEvent = InternalEvent().apply {
                            eventType = 11
                            text = packageMessage
                        }
                        LiveClassBehaviorManager.receiveInternalEvent(internalEvent)
                    }

                }

                // Clearing the text fires afterTextChanged, which disables btnSend until the user
                // types again.
                sendEdiText.setText("")
                hideKeyBoard(context)
            }
        }
    }


    /**
     * The initial data depends on isOpenDiscuss(): it is either the shared public list or a single
     * DiscussClose placeholder, the same two states changeDiscussStatus switches between.
     */
    private var mAdapterPublic: LiveClassDiscussChatAdapter = LiveClassDiscussChatAdapter(
            switch(isOpenDiscuss(), mActionPublicMessageList, listOf(DiscussClose()))
    )
            .apply {
                this.removeFooterView()
            }

    init {
        rvPublicChat.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvPublicChat.adapter = mAdapterPublic
    }

    private val locationY = 0

    init {

        // Hiding the keyboard first stops it from lingering after the window closes, and then the
        // owner is told.
        popupWindow.setOnDismissListener {
            hideKeyBoard(context)
            mCloseCallBack()
        }

        // Added only when the private list is empty, so it appears at most once.
        addWelcomeMessage(ActionMessage("同学好,在这里可以和老师私聊,询问问题及课堂反馈", 2, ""))

        AutoSizeKeyboard(context as StudentBaseActivity, this)
    }

    /**
     * showAsDropDown places the popup below the anchor by default. offY shifts it up by half the
     * popup height plus half the anchor height, which centres both vertically. For example, h 1770
     * and anchor 100 give offY -935. offX places the popup's right edge 8dp left of the anchor.
     */
    fun showPop(anchorView: View) {
        context.resources.getDimensionPixelSize(R.dimen.dp_8)
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        if (context.validateActivity()) {
            val offY = -((mRootHeight + anchorView.height) / 2)
            val offX = -mRootWidth - DisplayUtils.dp2px(context, 8f)
            popupWindow.showAsDropDown(anchorView, offX, offY)
        }
        when (LiveClassDataManager.getMyUserData().role) {
            // Supervisors can read but not send. INVISIBLE keeps the layout size unchanged.
            Role.SUPERVISE -> {
                sendEdiText.visibility = View.INVISIBLE
                btnSend.visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }

    fun startInput(heightDifference: Int) {
        if (!isShown()) return
    }

    fun endInput() {
        if (!isShown()) return
    }

    fun isShown(): Boolean {
        return popupWindow.isShowing
    }

    /**
     * The dismiss listener runs only when the activity is still valid and the popup is actually
     * dismissed.
     */
    fun dismiss() {
        if (context.validateActivity()) {
            popupWindow.dismiss()
        }
    }

    fun switchToWebCourseMode() {

    }

    /**
     * Scrolls to the newest item. An empty adapter is skipped.
     */
    private fun movePublicToPosition() {
        if (mAdapterPublic.itemCount > 0) {
            rvPublicChat.scrollToPosition(mAdapterPublic.itemCount - 1)
        }
    }

    private fun movePrivateToPosition() {
    }

    private fun hideKeyBoard(context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(sendEdiText.windowToken, 0)
    }

    /**
     * Messages are stored even when discussion is closed. Unlike the web path, this path shows the
     * list without deduplicating or sorting it.
     */
    fun addPublicMessage(actionMessage: ActionMessage) {
        Logger.d("PublicMessage addAll message")
        mActionPublicMessageList.addAll(handlerDiscussMsg(actionMessage.scMsg))
        if (!isOpenDiscuss()) {
            return
        }
        mAdapterPublic.setData(mActionPublicMessageList)
        try {
            movePublicToPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addPrivateMessage(actionMessage: ActionMessage) {
    }

    private fun addWelcomeMessage(actionMessage: ActionMessage) {
        if (mActionPrivateMessageList.isEmpty()) {
            mActionPrivateMessageList.add(actionMessage)
        }
    }

    private fun isOpenDiscuss(): Boolean {
        return LiveClassDataManager.mCourseStatus.isOpenDiscuss
    }

    fun changeDiscussStatus(openDiscuss: Boolean) {
        if (openDiscuss) {
            // distinctBy keeps the first entry for each time value. The remaining entries are then
            // ordered oldest first.
            mAdapterPublic.setData(mActionPublicMessageList.distinctBy { it.time }.sortedBy { it.time })
            sendEdiText.hint = "开始讨论..."
            sendEdiText.isEnabled = true
            btnSend.isEnabled = true
            try {
                movePublicToPosition()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            sendEdiText.hint = "当前禁止讨论..."
            sendEdiText.isEnabled = false
            btnSend.isEnabled = false
            mAdapterPublic.setData(listOf(DiscussClose()))
            try {
                movePublicToPosition()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * The batch is split into records. Each record is split into a header and text, and the header
     * is split on commas into key, uid and seconds. Records with fewer parts are skipped, and a
     * non-numeric seconds field throws NumberFormatException.
     */
    private fun handlerDiscussMsg(msg: String): List<DiscussMsg> {
        val msgResult = ArrayList<DiscussMsg>()
        val userMap = LiveClassDataManager.getUserMap()
        msg.split("!;<&8&yc$").forEach { item ->
            if (!item.isNullOrEmpty()) {
                val msgDetail = item.split("&#12&+-X?")
                if (msgDetail.size >= 2) {
                    val msgKey = msgDetail[0].split(",")
                    if (msgKey.size >= 3) {
                        val uid = msgKey[1]
                        val mTime = msgKey[2].toLong()
                        val mToDayDate = DateTime("2019-05-01")
                        val toDayTime = DateTime()
                        val mSecondDiffer: Long
                        Seconds.secondsBetween(mToDayDate, toDayTime).let { mSecondDiffer = it.seconds.toLong() }
                        // Caps future timestamps at now, for example 5000 against a current 4000
                        // gives 4000.
                        val realTime = Math.min(mTime, mSecondDiffer)
                        setupLastKey(realTime)
                        // The teacher's nickname is used first, then the user map, falling back to
                        // the raw uid.
                        val name = if (uid == LiveClassDataManager.mTeacherData?.userID) {
                            LiveClassDataManager.mTeacherData?.userNickName ?: uid
                        } else {
                            userMap[uid]?.userNickName ?: uid
                        }
                        // The third argument is 1 for the current user's own messages and 0 for
                        // everyone else's.
                        val discussMsg = DiscussMsg(name, msgDetail[1], (if (uid == LoginManager.uid) 1 else 0), realTime)
                        // Inserting at index 0 reverses the batch order, so records a, b, c come
                        // out as c, b, a.
                        msgResult.add(0, discussMsg)
                    }
                }

            }
        }
        return msgResult
    }

    private fun setupLastKey(tTime: Long) {
        if (lastTime < tTime) {
            lastTime = tTime
        }
    }


    /**
     * This path deduplicates by time and sorts before display, but it does not update lastTime.
     */
    fun addPublicMessageFromWeb(dm: DiscussMsg) {
        Logger.d("addPublicMessageFromWeb addAll message")
        mActionPublicMessageList.add(dm)
        if (!isOpenDiscuss()) {
            return
        }
        mAdapterPublic.setData(mActionPublicMessageList.distinctBy { it.time }.sortedBy { it.time })
        try {
            movePublicToPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
