/*
 * Runs the click block at once, then ignores clicks on the same view until more than
 * minimumInterval ms have passed.
 */
package cn.renrezo.android.ktx.core.view

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * 创建一个节流点击监听者，可以防止 minimumInterval 内重复触发
 */
class ThrottledOnClickListener(val minimumInterval: Long,
                               private val block: (view: View) -> Unit)
    : View.OnClickListener {

    /**
     * Holds the last accepted click time per view; weak keys let entries go once a view is
     * unreachable.
     */
    private val lastClickMap: MutableMap<View?, Long?>

    init {
        lastClickMap = WeakHashMap<View?, Long?>()
    }

    override fun onClick(clickedView: View) {
        val lastClickTime = lastClickMap[clickedView] ?: 0L
        val now = SystemClock.elapsedRealtime()

        // With an interval of 600, a click at 1000 is accepted, one at 1500 is ignored, and one at
        // 1700 is accepted.
        if (now - lastClickTime > minimumInterval) {
            lastClickMap[clickedView] = now
            block(clickedView)
        }
    }
}
