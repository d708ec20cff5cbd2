/*
 * getItemOffsets reserves a strip under each row, and onDraw paints the same strip, so rows never
 * cover the line. Both use hasDivider, so offsets and drawing agree on which rows get one.
 */
package com.dalvator.common.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.R
import com.dalvator.common.utils.DisplayUtils

/**
 * A gap of heightDp under each row of a vertical list but the last, filled with the colour
 * resource colorRes (a transparent colour makes plain spacing between cards).
 */
class DividerDecoration(
    @ColorRes private val colorRes: Int = R.color.c_f2f2f2,
    private val heightDp: Float = 1f
) : RecyclerView.ItemDecoration() {

    private val paint = Paint()

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return false
        // With 5 items, positions 0 to 3 get a gap and 4 does not. An empty or missing adapter
        // gives no gaps, and neither does a row that is not bound to a position.
        return position < (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The offset is rounded to whole pixels while onDraw paints the unrounded height. For
        // example, 0.5dp at density 3 reserves 2px but paints 1.5px.
        val height = if (hasDivider(view, parent)) DisplayUtils.dp2px(parent.context, heightDp) else 0
        outRect.set(0, 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The colour is resolved from the list's context on every draw.
        paint.color = ContextCompat.getColor(parent.context, colorRes)
        val height = DisplayUtils.dp2pxf(parent.context, heightDp)
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // Adding translationY keeps the line under a row that is moving in an item animation.
            val top = child.bottom + child.translationY
            c.drawRect(left, top, right, top + height, paint)
        }
    }
}
