/*
 * Hides the navigation bar again two seconds after it appears, by posting the hide through the
 * activity's main-thread handler.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import com.gyf.immersionbar.NavigationBarType
import com.gyf.immersionbar.OnNavigationBarListener
import com.dalvator.common.utils.Logger

@Suppress("ClassName")
internal class LiveClassRTMPActivityNavigationBarListener(private val activity: LiveClassRTMPActivity) : OnNavigationBarListener {
    override fun onNavigationBarChange(isShow: Boolean, type: NavigationBarType) {
        // Hide events are ignored. Each show posts its own delayed task, so quick repeated shows
        // queue several hides.
        if (isShow) {
            val delayMillis = 2000L
            Logger.d("hideNavigationBar delayMillis $delayMillis")
            activity.mainThreadHandler.postDelayed({
                activity.hideNavigationBar()
            }, delayMillis)
        }
    }
}
