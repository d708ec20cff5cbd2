/*
 * Watches layout passes of the activity's content view and tells a chat window when the soft
 * keyboard opens or closes, passing it the keyboard height. On each global layout pass it compares
 * the visible frame height with the previous value and with the root view height. It acts only
 * while the chat window is shown.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.features.liveclass.panels.chat.LiveClassBaseMessageWindow
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger

class AutoSizeKeyboard(activity: Activity, val chatWindow: LiveClassBaseMessageWindow) {
    private val mChildOfContent: View = (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)

    /**
     * Stays 0 until the first height is seen; that first measurement is only recorded and starts
     * no input.
     */
    private var usableHeightPrevious: Int = 0

    init {
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }

    }

    private fun possiblyResizeChildOfContent() {
        // While the chat window is hidden, changes are ignored and the stored height is not
        // updated.
        if (!chatWindow.isShown()) {
            return
        }
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            // The root view height stands for the window height with no keyboard. With a root of
            // 2000 and a visible height of 1200, the difference of 800 passes the 400 limit, so
            // startInput gets 800.
            val usableHeightSansKeyboard = mChildOfContent.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            Logger.d(
                "usableHeightSansKeyboard=" + usableHeightSansKeyboard
                        + " usableHeightNow = " + usableHeightNow
                        + " heightDifference=" + heightDifference
                        + " height=" + DisplayUtils.getScreenHeightPixels(StudentApplication.getApplication()!!)
                        + " width=" + DisplayUtils.getScreenWidthPixels(StudentApplication.getApplication()!!)
                        +" usableHeightNow = $usableHeightNow")

            if (usableHeightPrevious != 0) {
                // The visible frame equals the root height, so no keyboard covers it.
                if (heightDifference == 0) {
                    chatWindow.endInput()
                } else {
                    // A drop below 20% of the root height, such as 300 px of 2000, counts as a
                    // system bar rather than a keyboard, so input is ended and the height recorded.
                    if (heightDifference < usableHeightSansKeyboard * 0.2) {
                        chatWindow.endInput()
                        usableHeightPrevious = usableHeightNow
                        return
                    }
                    chatWindow.startInput(heightDifference)
                }
            }
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        // The visible frame height shrinks when a keyboard covers the window.
        return r.bottom - r.top
    }
}
