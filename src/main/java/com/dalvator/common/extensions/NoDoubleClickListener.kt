/*
 * Click listener that forwards a click to onNoDoubleClick only if more than clickScope
 * milliseconds have passed since the last forwarded one.
 */
package com.dalvator.common.extensions

import android.view.View

abstract class NoDoubleClickListener(val clickScope: Long) : View.OnClickListener {

    companion object {
        const val MINI_CLICK_SCOPE = 500L
    }

    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Ignored clicks leave lastClickTime unchanged, so with a scope of 500, clicks at 1000,
        // 1400 and 1501 give 1000 and 1501.
        if (currentTime - lastClickTime > clickScope) {
            lastClickTime = currentTime
            onNoDoubleClick(v)
        }
    }

    abstract fun onNoDoubleClick(v: View)
}
