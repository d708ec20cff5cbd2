/*
 * getItemOffsets reserves mDividerHeight below each row except the last, and onDraw paints a rect
 * into that space for each attached child. Both compare the adapter position with itemCount, so
 * the space and the line fall on the same rows.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.utils.DisplayUtils

/**
 * A thin line under every row of a vertical list except the last, kept inset (in px) from both
 * sides of the list.
 */
class CustomDividerItemDecoration(context: Context, private val inset: Int) : RecyclerView.ItemDecoration() {

    /**
     * 0.5 dp, but never less than 1 px, so the line stays visible on low-density screens.
     */
    private val mDividerHeight = Math.max(1, DisplayUtils.dp2px(context, 0.5f))

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // White at alpha 0x33, 51 of 255.
        color = Color.parseColor("#33FFFFFF")
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // Example: with 5 items, positions 0 to 3 get the space. A view with no adapter position
        // (-1), the last row and an empty adapter get none.
        outRect.set(0, 0, 0, if (position in 0 until count - 1) mDividerHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The inset is applied inside the list's padding on each side.
        val left = parent.paddingLeft + inset
        val right = parent.width - parent.paddingRight - inset
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0 || position >= count - 1) {
                continue
            }
            // The line starts below the child's bottom margin, inside the space reserved by
            // getItemOffsets.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + mDividerHeight).toFloat(), mPaint)
        }
    }
}
