/*
 * Sets one compound drawable by resource id on one side of a TextView, and clears the other three
 * sides because 0 means no drawable.
 */
package cn.renrezo.android.ktx.core.view

import android.widget.TextView
import cn.renrezo.android.ktx.core.RenrezoUtils

@RenrezoUtils
fun TextView.drawLeft(resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
}

@RenrezoUtils
fun TextView.drawTop(resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)
}

@RenrezoUtils
fun TextView.drawRight(resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
}

@RenrezoUtils
fun TextView.drawBottom(resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resId)
}
