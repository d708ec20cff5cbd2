package com.dalvator.common.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarHelper {

    /**
     * Lets the activity's content draw behind the status bar (the content then needs its own top
     * space, DisplayUtils.getStatusBarHeight). The bar keeps a light shade over the content unless
     * hideStatusBarBackground is true, which makes it fully transparent.
     */
    fun translucentStatusBar(activity: Activity, hideStatusBarBackground: Boolean) {
        val window = activity.window
        // A translucent status bar would ignore statusBarColor, so the flag is cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Required for statusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // ORed in, so flags set earlier, such as light status bar icons, stay.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // 0x33 is 51 of 255, a black shade of 20%.
        window.statusBarColor = if (hideStatusBarBackground) Color.TRANSPARENT else Color.argb(0x33, 0, 0, 0)
    }
}
