package com.dalvator.common.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of dividerHeight pixels in the given colour (a colour int) under each row of a vertical
 * list. The last row gets one only when isShowLastDivider is true.
 */
class CustomDividerDecoration(
    color: Int,
    private val dividerHeight: Int,
    private val isShowLastDivider: Boolean
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        // NO_POSITION is a row being removed, which gets no divider.
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return false
        val count = parent.adapter?.itemCount ?: 0
        // Rows but the last, e.g. 5 items give dividers under positions 0 to 3.
        return isShowLastDivider || position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The gap reserved here is the space onDraw paints into.
        outRect.set(0, 0, 0, if (hasDivider(view, parent)) dividerHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // Adds translationY so the line moves with its row during item animations.
            val top = child.bottom + child.translationY
            c.drawRect(left, top, right, top + dividerHeight, paint)
        }
    }
}
