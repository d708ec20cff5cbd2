/*
 * Builds and drives a popup live-class panel with three tabs: public discussion, private chat with
 * the teacher, and homework. The tabs share one input box and send button. The constructor
 * inflates and sizes the window, creates the tabs tagged "discuss", "chat" and "homework", and
 * wires a tab listener that swaps which list and which input controls are visible. Incoming
 * messages arrive through addPrivateMessage, addPublicMessage and addPublicMessageFromWeb.
 * Outgoing text goes through sendMessage, which either hands it to a constructor callback or posts
 * an internal event, depending on the course type. Public messages pile up in one raw list, which
 * is de-duplicated and time-sorted each time it is pushed to the adapter.
 */
package com.dalvator.agencystudent.features.liveclass.panels.chat

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.tabs.TabLayout
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.DiscussClose
import com.dalvator.agencystudent.bean.DiscussMsg
import com.dalvator.agencystudent.bean.HomeworkItem
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.bean.liveclass.ActionMessage
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.extensions.dp2px
import com.dalvator.agencystudent.features.liveclass.panels.homework.LiveClassHomeworkDataManger
import com.dalvator.agencystudent.features.liveclass.panels.homework.LiveClassHomeworkListAdapter
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getDrawableExt
import com.dalvator.common.extensions.setMarginBottom
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch
import com.dalvator.common.extensions.toast
import com.dalvator.common.extensions.validateActivity
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import org.joda.time.DateTime
import org.joda.time.Seconds

/**
 * For RTMP courses, mMessageSendCallBack receives the outgoing text plus a numeric code. mCallBack
 * receives a clicked homework position together with every homework url in list order.
 * mCloseCallBack runs after the popup has been dismissed.
 */
class LiveClassMessageWindow(val context: Context,private var mMessageSendCallBack: (String, Int) -> Unit, private var mCallBack: (Int, ArrayList<String>) -> Unit, private var mCloseCallBack: () -> Unit) {
    /**
     * Private chat rows. The list starts with the welcome message added in init and then grows
     * with received and sent messages; nothing here ever removes rows.
     */
    private val mActionPrivateMessageList = ArrayList<MultiItemEntity>()
    /**
     * Every public message received, duplicates included. Only a de-duplicated, sorted copy
     * reaches the adapter, and this list keeps growing while discussion is closed.
     */
    private val mActionPublicMessageList: MutableList<DiscussMsg> = ArrayList()
    private lateinit var mAdapterPrivate: LiveClassPrivateChatAdapter
    private lateinit var mAdapterPublic: LiveClassDiscussChatAdapter
    /**
     * Largest time field parsed from incoming public messages by setupLastKey, and 0 until the
     * first one. sendMessage puts lastTime + 1, or 0 if nothing was seen, at the front of the next
     * public message.
     */
    private var lastTime :Long = 0

    private lateinit var mAdapterHomework: LiveClassHomeworkListAdapter
    /**
     * Popup height, reapplied to the content view by startInput and endInput.
     */
    private val height: Int
    private val popupWindow: PopupWindow
    private var mHomeworkDataList: ArrayList<HomeworkItem> = ArrayList()
    private val tabLayout: TabLayout
    private val rvPrivateChat: RecyclerView
    private val rvPublicChat: RecyclerView
    private val rvHomework: RecyclerView
    private val sendEdiText: AppCompatEditText
    private val emptyTextView: TextView
    private val btnSend: Button
    private val locationY: Int
    /**
     * startInput picks between midMarginBottom and maxMarginBottom for the send button, and
     * endInput restores minMarginBottom.
     */
    private val minMarginBottom = dp2px(15) //输入框距离屏幕下方marginBottom
    private val midMarginBottom = dp2px(19) //输入框距离屏幕下方marginBottom
    private val maxMarginBottom = dp2px(50) //输入框距离屏幕下方marginBottom
    /**
     * Red-point views inside the custom tab layouts. They are shown when a message lands in a tab
     * the user is not looking at.
     */
    private val discussBadge: TextView
    private val chatBadge: TextView

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val contentView: View = inflater.inflate(R.layout.pop_live_chat, null)
        contentView.measure(0,0)

        // Width keeps a 280:320 ratio to height. For example, a 1080 px screen with dp2px(50) =
        // 150 gives height 930 and width 930 * 280 / 320 = 813 after integer division.
        height = DisplayUtils.getScreenHeightPixels(context) - dp2px(50)
        val width = height * 280 / 320

        popupWindow = PopupWindow(contentView, width, height)
        // Focusable with INPUT_METHOD_NEEDED lets the edit text inside the popup raise the soft
        // keyboard. Outside touches dismiss the popup, which runs the dismiss listener set further
        // down.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(context.getDrawableExt(R.drawable.bg_live_class_homework_list))
        popupWindow.isOutsideTouchable = true
        tabLayout = contentView.findViewById(R.id.tableLayout)
        rvPrivateChat = contentView.findViewById(R.id.rvPrivateChat)
        rvPublicChat = contentView.findViewById(R.id.rvPublicChat)
        rvHomework = contentView.findViewById(R.id.rvHomeworkView)
        sendEdiText = contentView.findViewById(R.id.sendEdiText)
        emptyTextView = contentView.findViewById(R.id.emptyTextView)
        btnSend = contentView.findViewById(R.id.btnSend)

        // Keeps send enabled only while the box holds text; clearing the box after a send disables
        // it again.
        sendEdiText.afterTextChanged {
            btnSend.isEnabled = !it.isNullOrEmpty()
        }
        // Both this tap and the keyboard action handled below go through sendMessage.
        btnSend.setNoDoubleClickCallback {
            sendMessage(context)
        }
        Logger.d("isOpenDiscuss:${isOpenDiscuss()}")
        // The initial input state follows the discuss switch, because the discuss tab is added
        // first and TabLayout selects the first added tab.
        if (isOpenDiscuss()) {
            sendEdiText.hint = "开始讨论..."
            sendEdiText.isEnabled = true
            btnSend.isEnabled = true
        } else {
            sendEdiText.hint = "当前禁止讨论..."
            sendEdiText.isEnabled = false
            btnSend.isEnabled = false
        }
        /**
         * Discuss Tab
         */
        val discuss = inflater.inflate(R.layout.item_tab_live_class_chat, tabLayout, false)
        // Tags, not positions, drive the tab listener. sendMessage, showPop, endInput and the
        // badge logic use selectedTabPosition instead, where position 0 is this discuss tab.
        val mDiscussTab = tabLayout.newTab().setCustomView(discuss)
        mDiscussTab.tag = "discuss"
        val mDiscussTvTabLiveClassDiscussChat: TextView = discuss.findViewById(R.id.tvItemTabLiveClassChat)
        mDiscussTvTabLiveClassDiscussChat.setText(R.string.public_chat_area)
        // Each custom tab view gets a width of width / 2 - 40 dp.
        discuss.adjustWidth(width / 2 - dp2px(40))
        discussBadge = discuss.findViewById(R.id.tvItemTabRedPoint)
        tabLayout.addTab(mDiscussTab)
        /**
         * Chat Tab
         */
        val chat = inflater.inflate(R.layout.item_tab_live_class_chat, tabLayout, false)
        val mTabPersonal = tabLayout.newTab().setCustomView(chat)
        mTabPersonal.tag = "chat"
        val mTvTabLiveClassChat = chat.findViewById<TextView>(R.id.tvItemTabLiveClassChat)
        mTvTabLiveClassChat.setText(R.string.private_chat_area)
        chat.adjustWidth(width / 2 - dp2px(40))
        chatBadge = chat.findViewById(R.id.tvItemTabRedPoint)
        tabLayout.addTab(mTabPersonal)
        /**
         * Home work Tab
         */
        val homework = inflater.inflate(R.layout.item_tab_live_class_chat, tabLayout, false)
        val mTabHomeWork = tabLayout.newTab().setCustomView(homework)
        mTabHomeWork.tag = "homework"
        val mTvTabHomeWork = homework.findViewById<TextView>(R.id.tvItemTabLiveClassChat)
        mTvTabHomeWork.setText(R.string.homework_area)
        homework.adjustWidth(width / 2 - dp2px(40))
        val mTvTabRedPoint = chat.findViewById<TextView>(R.id.tvItemTabRedPoint)
        tabLayout.addTab(mTabHomeWork)
        // Must run before the adapter setup below, because mAdapterHomework is lateinit and
        // removeFooterView is called on it a few steps later.
        initHomeworkList()
        // Text colour marks the selected tab: white for the selected one, black for the others.
        // The discuss tab starts selected.
        mDiscussTvTabLiveClassDiscussChat.setTextColor(Color.WHITE)
        mTvTabLiveClassChat.setTextColor(Color.BLACK)
        // Returning true consumes every editor action, but only IME_NULL and IME_ACTION_DONE
        // trigger a send.
        sendEdiText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                sendMessage(context)
            }
            true
        }

        rvPrivateChat.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvPublicChat.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapterPrivate = LiveClassPrivateChatAdapter(mActionPrivateMessageList)
        mAdapterPrivate.removeFooterView()
        // While discussion is closed, the public adapter gets a single DiscussClose placeholder
        // instead of the message list. changeDiscussStatus later swaps between the two.
        mAdapterPublic = LiveClassDiscussChatAdapter(switch(isOpenDiscuss(), mActionPublicMessageList, listOf(DiscussClose())))
        mAdapterPublic.removeFooterView()
        mAdapterHomework.removeFooterView()
        rvPrivateChat.adapter = mAdapterPrivate
        rvPublicChat.adapter = mAdapterPublic

        locationY = 0
        // Dismissing, whether by an outside touch or through dismiss(), hides the keyboard and
        // then notifies the host.
        popupWindow.setOnDismissListener {
            hideKeyBoard(context)
            mCloseCallBack()
        }
        // Added only while the private list is empty, so the welcome row is the first private
        // entry.
        addWelcomeMessage(ActionMessage("同学好,在这里可以和老师私聊,询问问题及课堂反馈", 2, ""))
        // Each selection shows one list, hides the others, and resets the colours and input state
        // for that tab. Reselecting or leaving a tab does nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    when (it.tag) {
                        "discuss" -> {
                            mDiscussTvTabLiveClassDiscussChat.setTextColor(Color.WHITE)
                            mTvTabLiveClassChat.setTextColor(Color.BLACK)
                            mTvTabHomeWork.setTextColor(Color.BLACK)
                            // Opening the discuss tab clears its badge.
                            discussBadge.visibility = View.GONE
                            rvPublicChat.beVisible()
                            rvPrivateChat.beGone()
                            rvHomework.beGone()
                            emptyTextView.beGone()
                            sendEdiText.beVisible()
                            btnSend.beVisible()
                            if (isOpenDiscuss()) {
                                sendEdiText.hint = "开始讨论..."
                                sendEdiText.isEnabled = true
                                btnSend.isEnabled = true
                            } else {
                                sendEdiText.hint = "当前禁止讨论..."
                                sendEdiText.isEnabled = false
                                btnSend.isEnabled = false
                            }
                        }
                        "chat" -> {
                            mDiscussTvTabLiveClassDiscussChat.setTextColor(Color.BLACK)
                            mTvTabLiveClassChat.setTextColor(Color.WHITE)
                            mTvTabHomeWork.setTextColor(Color.BLACK)
                            chatBadge.visibility = View.GONE
                            rvPublicChat.beGone()
                            rvPrivateChat.beVisible()
                            rvHomework.beGone()
                            emptyTextView.beGone()
                            sendEdiText.beVisible()
                            btnSend.beVisible()
                            // Private chat ignores the discuss switch, so input is re-enabled here
                            // even when discussion is closed.
                            sendEdiText.hint = "私信老师..."
                            sendEdiText.isEnabled = true
                            btnSend.isEnabled = true
                        }
                        "homework" -> {
                            mDiscussTvTabLiveClassDiscussChat.setTextColor(Color.BLACK)
                            mTvTabLiveClassChat.setTextColor(Color.BLACK)
                            mTvTabHomeWork.setTextColor(Color.WHITE)
                            chatBadge.beGone()
                            rvPublicChat.beGone()
                            rvPrivateChat.beGone()
                            sendEdiText.beGone()
                            btnSend.beGone()
                            // Homework is reloaded from LiveClassHomeworkDataManger on every
                            // selection, and reloadHomeworkData chooses between the list and the
                            // empty text.
                            reloadHomeworkData()
                        }
                        else -> {

                        }
                    }

                    // Supervisors never get an input box. This runs after the tab-specific
                    // visibility changes, so it must stay last or a tab branch would show the box
                    // again.
                    if (LiveClassDataManager.getMyUserData().role == Role.SUPERVISE) {
                        sendEdiText.visibility = View.INVISIBLE
                        btnSend.visibility = View.INVISIBLE
                    }
                }
            }
        })
    }

    fun switchToWebCourseMode() {

    }

    /**
     * Clears and refills the same list object that was passed to the adapter, then notifies it. An
     * empty result shows emptyTextView in place of the list.
     */
    private fun reloadHomeworkData() {
        mHomeworkDataList.clear()
        mHomeworkDataList.addAll(LiveClassHomeworkDataManger.getHomeworkList())
        if (mHomeworkDataList.isEmpty()) {
            rvHomework.beGone()
            emptyTextView.beVisible()
        } else {
            rvHomework.beVisible()
            emptyTextView.beGone()
        }
        mAdapterHomework.notifyDataSetChanged()
    }

    /**
     * Item clicks pass the position and the url of every homework item, in list order, to
     * mCallBack. A click argument that is not an Int is ignored.
     */
    private fun initHomeworkList() {
        rvHomework.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(context.getDrawableExt(R.drawable.course_divider))
        rvHomework.addItemDecoration(itemDecoration)
        mAdapterHomework = LiveClassHomeworkListAdapter(mHomeworkDataList)
        rvHomework.adapter = mAdapterHomework
        mAdapterHomework.setOnItemClickListener { position ->
            run {
                if (position is Int) {
                    val contentList = ArrayList<String>()
                    for (item in mHomeworkDataList) {
                        contentList.add(item.url)
                    }
                    mCallBack(position, contentList)
                }
            }
        }
    }

    /**
     * Tab position 0 sends to public discussion and any other position sends to private chat.
     * Empty text does nothing. On both paths the box is cleared and the keyboard hidden, even when
     * the blacklist check stops a public message.
     */
    private fun sendMessage(context: Context) {
        val sendMessage: CharSequence? = sendEdiText.text ?: ""
        if (sendMessage!!.isNotEmpty()) {
            val newSendMessage = sendMessage.toString()
            if (tabLayout.selectedTabPosition == 0) {
                // Blacklisted users get a toast and nothing is sent.
                if (LiveClassDataManager.mCourseStatus.blackList.contains(LoginManager.uid)) {
                    context.toast("你已被教师加入小黑屋，无法在公共讨论区发言。")
                } else {
                    val currentDate = DateTime()      // 当前时间
                    val duration = Seconds.secondsBetween(DateTime("2019-05-01"), currentDate)
                    // currentTime counts whole seconds since a fixed reference date, not since the
                    // Unix epoch.
                    val currentTime : Long = duration.getSeconds().toLong() // 时间戳，单位是秒
                    // Example: with lastTime 1200 the prefix is 1201; with no public message
                    // parsed yet it is 0.
                    val prefixString = switch(lastTime == 0L, 0L, lastTime + 1)
                    // Layout: key, uid and seconds, comma-separated, then the content separator
                    // and the text. handlerDiscussMsg parses this same layout, reading uid from
                    // field 1 and time from field 2.
                    val text = "$prefixString,${LoginManager.uid},${currentTime},&#12&+-X?${newSendMessage}"
                    val mCourseEntity: CourseScheduleDetailEntity? = LiveClassDataManager.mCourseEntity
                    // RTMP courses hand the composed string to the host callback with code 5.
                    // Other courses post it to LiveClassBehaviorManager as internal event 11.
                    if (mCourseEntity != null && mCourseEntity.isRTMPCourse()) {
                        mMessageSendCallBack(text, 5)
                    } else {
                        LiveClassBehaviorManager.receiveInternalEvent(InternalEvent().apply {
                            eventType = 11
                            this.text = text
                        })
                    }
                }
            } else {
                // The private message is echoed into the local list before it is sent; public
                // messages are not added to the list here.
                addPrivateSendMessage(newSendMessage)
                val mCourseEntity: CourseScheduleDetailEntity? = LiveClassDataManager.mCourseEntity
                if (mCourseEntity != null && mCourseEntity.isRTMPCourse()) {
                    // Private messages go out as the raw text, without the key, uid and time
                    // prefix used for public ones.
                    mMessageSendCallBack(newSendMessage, 2)
                } else {
                    LiveClassBehaviorManager.receiveInternalEvent(InternalEvent().apply {
                        eventType = 12
                        this.text = newSendMessage
                    })
                }
            }
            sendEdiText.setText("")
            hideKeyBoard(context)
        }
    }

    /**
     * Anchors the popup to the view with the statusbar id found in the anchor's parent. It is
     * shifted left by the anchor's width plus 8 dp of padding and down by 15 dp. If the activity
     * check fails nothing is shown, yet the badge and supervisor steps below still run.
     */
    fun showPop(anchorView: View) {
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp_8)
        // ADJUST_PAN makes the window pan rather than resize when the keyboard opens; startInput
        // handles the layout itself.
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        if (context.validateActivity()) {
            val parent = anchorView.parent as ViewGroup
            popupWindow.showAsDropDown(parent.findViewById(com.jinshi.student.R.id.statusbar), -anchorView.width - padding, dp2px(15), Gravity.END or Gravity.CENTER_VERTICAL)
        }
        // Clears the badge of the tab that is current when the popup opens: position 0 clears
        // discuss, and any other position clears chat.
        if (tabLayout.selectedTabPosition == 0) {
            discussBadge.visibility = View.GONE
        } else {
            chatBadge.visibility = View.GONE
        }
        if (LiveClassDataManager.getMyUserData().role == Role.SUPERVISE) {
            sendEdiText.visibility = View.INVISIBLE
            btnSend.visibility = View.INVISIBLE
        }
    }

    /**
     * Receives the keyboard's height difference and returns early when the popup is not showing.
     * It hides both chat lists and lifts the send button by that difference minus a margin.
     * Example: heightDifference 800 with dp2px(19) = 57 gives a bottom margin of 743.
     */
    fun startInput(heightDifference: Int) {
        if (!isShown()) {
            return
        }
        rvPrivateChat.visibility = View.GONE
        rvPublicChat.visibility = View.GONE
        val contentView = popupWindow.contentView
        contentView.adjustHeight(height)
        val location = IntArray(2)
        popupWindow.contentView.getLocationOnScreen(location)
        // The larger margin applies when the popup's top edge sits within 31 dp of the screen top.
        val marginBottom = switch(location[1] <= dp2px(31), maxMarginBottom, midMarginBottom)
        btnSend.setMarginBottom(heightDifference - marginBottom)
    }

    /**
     * Undoes startInput. The send button goes back to minMarginBottom, and the list for the
     * current position is shown: 0 shows the public list, and any other position shows the private
     * list.
     */
    fun endInput() {
        if (!isShown()) {
            return
        }
        val contentView = popupWindow.contentView
        contentView.adjustHeight(height)
        btnSend.setMarginBottom(minMarginBottom)
        if (tabLayout.selectedTabPosition == 0) {
            rvPublicChat.visibility = View.VISIBLE
            rvPrivateChat.visibility = View.GONE
        } else {
            rvPrivateChat.visibility = View.VISIBLE
            rvPublicChat.visibility = View.GONE
        }
    }

    /**
     * Dismisses only while the activity check passes; otherwise the popup is left as it is.
     */
    fun dismiss() {
        if (context.validateActivity()) {
            popupWindow.dismiss()
        }
    }

    private fun movePrivateToPosition() {
        // The itemCount check avoids scrolling to index -1 on an empty adapter.
        if (mAdapterPrivate.itemCount > 0) rvPrivateChat.scrollToPosition(mAdapterPrivate.itemCount - 1)
    }

    private fun movePublicToPosition() {
        if (mAdapterPublic.itemCount > 0) rvPublicChat.scrollToPosition(mAdapterPublic.itemCount - 1)
    }

    private fun hideKeyBoard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the edit text's window token with no flags.
        imm.hideSoftInputFromWindow(sendEdiText.windowToken, 0)
    }

    /**
     * Appends an incoming message and refreshes the whole private list. The chat badge is hidden
     * only while the popup is showing on a position other than 0, and shown in every other case.
     */
    fun addPrivateMessage(actionMessage: ActionMessage) {
        mActionPrivateMessageList.add(actionMessage)
        mAdapterPrivate.notifyDataSetChanged()
        chatBadge.apply {
            visibility = if (isShown() && tabLayout.selectedTabPosition != 0) View.GONE else View.VISIBLE
        }
        try {
            movePrivateToPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the combined payload in scMsg with handlerDiscussMsg and appends every entry to the
     * raw list. The badge is shown unless the popup is open on the discuss tab.
     */
    fun addPublicMessage(actionMessage: ActionMessage) {
        Logger.d("PublicMessage addAll message")
        mActionPublicMessageList.addAll(handlerDiscussMsg(actionMessage.scMsg))
        if (!isOpenDiscuss()) {
            // 教师关闭时候无需更新其他未关闭状态的讨论数据，等待下次开启后使用
            return
        }
        // Entries are de-duplicated as whole messages (sender, text, role and time), so two
        // messages in the same second both stay. The result is then sorted ascending by time. The
        // full list is kept, so duplicates are filtered again on every rebuild.
        val pureList = arrayListOf<DiscussMsg>()
        // keySet.add returns false for an entry already seen, so the first occurrence keeps its
        // place in pureList.
        val keySet = HashSet<DiscussMsg>()
        mActionPublicMessageList.forEach {
            val isAdd = keySet.add(it)
            if (isAdd) {
                pureList.add(it)
            }
        }
        // sortedBy is stable, so entries with equal time keep their raw-list order.
        mAdapterPublic.setData(pureList.sortedBy { it.time  })
        discussBadge.visibility = if (isShown() && tabLayout.selectedTabPosition == 0) View.GONE else View.VISIBLE
        try {
            movePublicToPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only called from init, so in practice the welcome row is always added.
     */
    private fun addWelcomeMessage(actionMessage: ActionMessage) {
        if (mActionPrivateMessageList.isEmpty()) mActionPrivateMessageList.add(actionMessage)
    }

    /**
     * Local echo of the user's own private text, added with code 4. Unlike addPrivateMessage, it
     * leaves chatBadge untouched.
     */
    private fun addPrivateSendMessage(scMsg: String) {
        mActionPrivateMessageList.add(ActionMessage(scMsg, 4, ""))
        mAdapterPrivate.notifyDataSetChanged()
        try {
            movePrivateToPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Read from the shared course status on every call, so each check sees the current switch.
     */
    private fun isOpenDiscuss() = LiveClassDataManager.mCourseStatus.isOpenDiscuss

    fun isShown() = popupWindow.isShowing

    /**
     * 教师修改讨论开关状态
     */
    fun changeDiscussStatus(openDiscuss: Boolean) {
        // Opening rebuilds the public list from everything stored, including messages that arrived
        // while discussion was closed. Closing replaces the adapter data with a single
        // DiscussClose item. The input box follows the switch in both branches, while badges are
        // left alone.
        if (openDiscuss) {
            val pureList = arrayListOf<DiscussMsg>()
            val keySet = HashSet<DiscussMsg>()
            mActionPublicMessageList.forEach {
                val isAdd = keySet.add(it)
                if (isAdd) {
                    pureList.add(it)
                }
            }
            mAdapterPublic.setData(pureList.sortedBy { it.time })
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
     * Splits the payload into messages on one separator, then splits each message into prefix and
     * content on another. The prefix is comma-separated as key, uid and time. Messages without
     * content, or with fewer than three prefix fields, are skipped. Example: prefix "0,42,1500"
     * plus content "hi" yields uid "42", time 1500 and content "hi", and raises lastTime to 1500
     * if it was lower.
     */
    private fun handlerDiscussMsg(msg: String): List<DiscussMsg> {
        val messages = msg.split("!;<&8&yc\$")
        val result = mutableListOf<DiscussMsg>()
        val userMap = LiveClassDataManager.getUserMap()
        for (message in messages) {
            if (message.isNotEmpty()){
                val mm = message.split("&#12&+-X?")
                if (mm.size >= 2){
                    val prefixStr = mm[0].split(",")
                    if (prefixStr.size >= 3){
                        val uid = prefixStr[1]
                        // A time field that is not numeric makes toLong throw
                        // NumberFormatException, which nothing here catches.
                        val t = prefixStr[2].toLong()
                        setupLastKey(t)

                        // The teacher is named from the teacher data. Falls back to the raw uid
                        // when the sender is not in userMap or has no nickname.
                        var username: String? = if (uid == LiveClassDataManager.mTeacherData?.userID) LiveClassDataManager.mTeacherData?.userNickName else userMap.get(uid)?.userNickName
                        if (username == null){
                            username = uid
                        }

                        // Only the part after the first content separator is kept; any text after
                        // a second separator is dropped.
                        val content = mm[1]
                        // isSelf is 1 when the sender is the logged-in user, 0 otherwise.
                        val isSelf = switch(uid == LoginManager.uid, 1, 0)
                        // Inserting at index 0 reverses payload order; callers re-sort by time
                        // anyway.
                        result.add(0, DiscussMsg(username, content, isSelf,t))
                    }
                }
            }
        }

        return result
    }

    /**
     * Keeps the maximum time seen; an equal or lower value leaves lastTime unchanged.
     */
    private fun setupLastKey(tTime: Long) {
        if (this.lastTime < tTime) {
            this.lastTime = tTime
        }
    }

    /**
     * Works like addPublicMessage but takes one already-built DiscussMsg. It does no parsing, so
     * lastTime is not updated from it.
     */
    fun addPublicMessageFromWeb(dm : DiscussMsg) {
        Logger.d("addPublicMessageFromWeb addAll message")
        mActionPublicMessageList.add(dm)
        if (!isOpenDiscuss()) {
            return
        }
        val pureList = arrayListOf<DiscussMsg>()
        val keySet = HashSet<DiscussMsg>()
        mActionPublicMessageList.forEach {
            val isAdd = keySet.add(it)
            if (isAdd) {
                pureList.add(it)
            }
        }
        mAdapterPublic.setData(pureList.sortedBy { it.time  })
        discussBadge.apply {
            visibility = if (isShown() && tabLayout.selectedTabPosition == 0) View.GONE else View.VISIBLE
        }
        try {
            movePublicToPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
