/*
 * Delays the click block by wait ms and restarts the delay on every click, so only the last click
 * of a burst runs.
 */
package cn.renrezo.android.ktx.core.view

import android.view.View

/**
 * 创建一个防抖点击监听者，可以防止 wait 内重复触发
 */
class DebouncedOnClickListener(
    val wait: Long,
    private val block: (view: View) -> Unit
) : View.OnClickListener {

    private var mAction: DebounceAction? = null

    override fun onClick(clickedView: View) {
        if (mAction == null) {
            mAction = DebounceAction(clickedView, block)
        } else {
            mAction?.block = block
        }
        // With wait 600, clicks at 0 and 400 ms run the block once, at 1000 ms.
        clickedView.removeCallbacks(mAction)
        clickedView.postDelayed(mAction, wait)
    }
}
