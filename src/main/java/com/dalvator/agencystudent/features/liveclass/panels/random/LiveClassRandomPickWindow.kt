/*
 * Shows a non-focusable 300dp-square popup that animates a random pick, then shows the chosen
 * student. startRandom runs a main-thread coroutine that writes a random name from the given list
 * into randomTextView every 200 ms. endRandom stops it, and pickOne and dismiss both call
 * endRandom. pickOne then puts the chosen user into userList, which is the adapter's item list,
 * and every change to that list is followed by notifyDataSetChanged. The expected order is
 * showPop, then startRandom, then pickOne. The current user's role decides whether names pass
 * through randomName.
 */
package com.dalvator.agencystudent.features.liveclass.panels.random

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.LiveClassRandomPickUserData
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.features.liveclass.LiveClassDataManager
import com.dalvator.agencystudent.features.liveclass.extensions.randomName
import com.dalvator.common.extensions.validateActivity
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveClassRandomPickWindow(val context: Context) {

    private val popupWindow: PopupWindow
    private val randomTextView:TextView
    private val recyclerView: RecyclerView
    private lateinit var mAdapter: LiveClassRandomAdapter
    private val locationX: Int
    private val locationY: Int
    private val userList = ArrayList<MultiItemEntity>()
    private val mMyUserData = LiveClassDataManager.getMyUserData()
    init {

        // 设置 contentView
        val contentView = LayoutInflater.from(context).inflate(R.layout.live_class_pop_random_pick, null, false)

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val dp300 = DisplayUtils.dp2px(context, 300F)

        popupWindow = PopupWindow(contentView, dp300, dp300)

        // Because the popup is non-focusable, it does not take focus and the back key does not
        // dismiss it.
        popupWindow.isFocusable = false

        randomTextView = contentView.findViewById(R.id.randomTextView)
        randomTextView.text = "将随机抽选一位幸运学生"
        recyclerView = contentView.findViewById(com.jinshi.student.R.id.recyclerView)

        locationX = -dp300
        locationY = locationX / 2

        // 设置监听器
        popupWindow.setOnDismissListener {
        }
        initRecycleView(context)
    }

    private fun initRecycleView(context: Context) {


        for (item in userList) {
            Logger.d(item)
        }

        // role!! throws if the current user's role is null when the window is built.
        mAdapter = LiveClassRandomAdapter(mMyUserData.role!!, items = userList)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter.removeFooterView()
        recyclerView.adapter = mAdapter
    }

    fun dismiss(){
        // When the popup is not showing, this returns early, so endRandom does not run and any
        // running loop keeps going.
        if (!isShow()) {
            return
        }
        randomTextView.text = "将随机抽选一位幸运学生"
        // The popup is dismissed only if the context passes validateActivity, but endRandom runs
        // either way.
        if (context.validateActivity()) {
            popupWindow.dismiss()
        }
        endRandom()
    }

    fun isShow():Boolean{
        return popupWindow.isShowing
    }

    private var mRandomJob: Job? = null
    private val mRandom = Random()
    /**
     * Each tick checks this flag, so a tick that resumes after endRandom leaves the text alone.
     */
    private var mRandomCancel = false

    /**
     * The list must not be empty, because nextInt(0) throws. The adapter is cleared first so a
     * previous pick disappears while names cycle.
     */
    fun startRandom(list: List<String>) {
        mRandomCancel = false
        userList.clear()
        mAdapter.notifyDataSetChanged()
        // Cancelling the old job first leaves only one loop writing to randomTextView.
        mRandomJob?.cancel()
        mRandomJob = GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            // The loop has no natural end within a session, so it stops only through endRandom or
            // cancellation at a delay.
            for (i in 0 until Int.MAX_VALUE){
                if (!mRandomCancel){
                    // For example, with three names nextInt(3) returns 0, 1 or 2, so each tick
                    // shows one of them.
                    val name = list[mRandom.nextInt(list.size)]
                    if (mMyUserData.role == Role.BYSTANDER){
                        randomTextView.text = name.randomName()
                    } else {
                        randomTextView.text = name
                    }
                }

                delay(200)
            }

        }
    }
    private fun endRandom(){
        mRandomCancel = true
        mRandomJob?.cancel()
    }

    /**
     * imageUrl is an Int and is passed as the third constructor argument, with an empty string as
     * the first.
     */
    fun pickOne(name: String, imageUrl: Int) {

        // The loop is stopped first so a pending tick cannot overwrite the chosen name.
        endRandom()
        if (mMyUserData.role == Role.BYSTANDER){
            randomTextView.text = name.randomName()
        } else {
            randomTextView.text = name
        }
        userList.clear()
        userList.add(LiveClassRandomPickUserData("", name, imageUrl))
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Clears any earlier pick and resets the prompt text before showing the popup centred in the
     * anchor's window.
     */
    public fun showPop(anchorView: View){
        userList.clear()
        randomTextView.text = "将随机抽选一位幸运学生"
        mAdapter.notifyDataSetChanged()
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        if (context.validateActivity()) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
        }
    }
}
