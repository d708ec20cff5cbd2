/*
 * Shows a fixed new-homework-message layout in a focusable PopupWindow to the left of an anchor
 * view. It is sized and placed like the homework list popup but raised only 60dp. The constructor
 * builds the window and its dismiss listener once, and showPop may then be called repeatedly.
 * Every dismissal, whether by dismiss() or by a tap outside, runs dismissCallback.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import com.dalvator.agencystudent.R
import com.dalvator.common.utils.DisplayUtils

class LiveClassHomeworkNewMessagePopWindow(
    val context: Context,
    private var dismissCallback: () -> Unit
) {

    private val mPopupWindow: PopupWindow
    private val mLocationX: Int
    private val mLocationY: Int

    init {
        val width = DisplayUtils.dp2px(context, 200f)
        val height = DisplayUtils.getScreenHeightPixels(context!!) - DisplayUtils.dp2px(context, 80f)
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_live_homework_new_message, null)
        mPopupWindow = PopupWindow(contentView, width, height)
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = true
        // An x offset of minus the popup width puts the window's right edge at the anchor's left
        // edge, before the extra 8dp added in showPop.
        mLocationX = -width
        mLocationY = 0
        mPopupWindow.setOnDismissListener {dismissCallback.invoke() }
    }

    fun showPop(anchorView: View) {
        // With a 200dp width, x is -208dp from the anchor's left edge and y is 60dp above its
        // bottom edge.
        mPopupWindow.showAsDropDown(
            anchorView,
            mLocationX - DisplayUtils.dp2px(context, 8f),
            mLocationY - DisplayUtils.dp2px(context, 60f)
        )
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    fun isShown(): Boolean {
        return mPopupWindow.isShowing
    }
}
