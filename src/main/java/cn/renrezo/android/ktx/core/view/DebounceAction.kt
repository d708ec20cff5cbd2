/*
 * Runnable that DebouncedOnClickListener posts, which later runs the click block for its view.
 */
package cn.renrezo.android.ktx.core.view

import android.view.View
import cn.renrezo.android.ktx.core.RenrezoUtils

/**
 * 当点击事件发生时，如果当前点击事件的间隔小于设定的间隔时间（锁），
 * 本次事件将会更新锁定时间，如果本次事件延迟时间大于设定的间隔时间，
 * 将执行内部的点击事件
 *
 * @param view             点击事件点击的View
 */
@RenrezoUtils
class DebounceAction(val view: View, var block: (view: View) -> Unit) : Runnable {

    /**
     * If the view is detached when this runs, the block is skipped.
     */
    override fun run() {
        // 保证延时期间Context不会被回收，导致崩溃
        if (view.isAttachedToWindow) {
            block(view)
        }
    }
}
