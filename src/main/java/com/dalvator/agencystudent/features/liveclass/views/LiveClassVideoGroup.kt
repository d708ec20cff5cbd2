/*
 * Frame layout that lets the user drag its first child within its padded bounds through a
 * ViewDragHelper. Touches are claimed only when they land on a visible first child or while a drag
 * is in progress; all other touches get normal FrameLayout handling. When a child with the
 * countdown view id is released, its position is written into its margins so later layouts keep it
 * where it was dropped. Layout passes are skipped during a drag so the frame does not snap the
 * child back.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.jinshi.student.R

class LiveClassVideoGroup : FrameLayout {

    /**
     * Created in init, which the three-argument constructor calls and the other two delegate to,
     * so it exists before any touch or layout.
     */
    private lateinit var mViewDragHelper: ViewDragHelper

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }


    fun init(context: Context, attrs: AttributeSet?) {
        val sensitivity = 1.0f
        mViewDragHelper = ViewDragHelper.create(this, sensitivity, Callback())
        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // While a child is captured, skipping layout stops FrameLayout from moving it back to its
        // layout-param position mid-drag.
        if (mViewDragHelper.capturedView != null) return
        super.onLayout(changed, left, top, right, bottom)
    }


    override fun computeScroll() {
        // Keeps settle animations running; continueSettling returns true while frames remain.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val result = if (isViewUnder(ev)) {
            mViewDragHelper.shouldInterceptTouchEvent(ev)
        } else {
            super.onInterceptTouchEvent(ev)
        }
        return result
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val result: Boolean
        // Continuing while a view is captured keeps the drag alive after the finger leaves the
        // child's bounds.
        if (isViewUnder(event) || mViewDragHelper.capturedView != null) {
            try {
                mViewDragHelper.processTouchEvent(event)
            } catch (ex: Exception) {
            }
            // Returning true keeps the rest of the gesture coming to this view.
            result = true
        } else {
            result = super.onTouchEvent(event)
        }
        return result
    }

    private fun isViewUnder(ev: MotionEvent): Boolean {
        val child = getChildAt(0)
        // Only the first child can be dragged, and a hidden first child turns off dragging
        // entirely.
        return if (child.visibility == View.VISIBLE) {
            val x = ev.x.toInt()
            val y = ev.y.toInt()
            mViewDragHelper.isViewUnder(child, x, y)
        } else {
            false
        }
    }

    inner class Callback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, p1: Int): Boolean {
            return child == getChildAt(0)
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int)
                = super.onViewCaptured(capturedChild, activePointerId)

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound = paddingLeft
            // For example, with width 1000, child width 300 and paddingLeft 20, left is clamped to
            // the range 20 to 680. The right bound reuses the left padding.
            val rightBound = width - child.width - leftBound
            return Math.min(Math.max(left, leftBound), rightBound)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            val bottomBound = height - child.height - topBound
            return Math.min(Math.max(top, topBound), bottomBound)
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // A positive range lets the helper treat the child as vertically draggable when it
            // checks touch slop.
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            // With NO_GRAVITY and margins taken from the dropped top-left, the next layout pass
            // keeps the child where it was released instead of at its gravity position.
            if (child.id == R.id.countdownTimeView) {
                (child.layoutParams as FrameLayout.LayoutParams).run {
                    gravity = Gravity.NO_GRAVITY
                    topMargin = child.top
                    leftMargin = child.left
                    child.layoutParams = this
                }
                postInvalidateOnAnimation()
            }
        }
    }
}
