/*
 * Lets the question and homework panels be dragged inside this frame with a ViewDragHelper, kept
 * within the frame's bounds. Touch events go to the helper only when a visible panel lies under
 * the pointer, or when a panel is already captured. All other touches get normal FrameLayout
 * handling. On release, the Callback writes the panel's position into its margins and clears its
 * gravity, so later layout passes keep it where it was dropped. Both panels must be children with
 * the ids looked up in onFinishInflate, because the lateinit fields are read on every touch.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.jinshi.student.R
import kotlin.math.max
import kotlin.math.min

class LiveClassDragLayout(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {
    /**
     * Built in init with sensitivity 1f, so the Callback can call back into this layout's panels
     * and padding.
     */
    private val mDragHelper: ViewDragHelper

    private lateinit var mQuestionRelativeLayout: LiveClassQuestionView
    private lateinit var mHomeworkRelativeLayout: LiveClassHomeworkView

    init {
        mDragHelper = ViewDragHelper.create(this, 1f, Callback())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mQuestionRelativeLayout = findViewById(R.id.questionRelativeLayout)
        mHomeworkRelativeLayout = findViewById(R.id.homeworkRelativeLayout)
        mDragHelper.setEdgeTrackingEnabled(
            ViewDragHelper.EDGE_TOP
                    or ViewDragHelper.EDGE_BOTTOM
                    or ViewDragHelper.EDGE_LEFT
                    or ViewDragHelper.EDGE_RIGHT
        )
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only a touch over a visible panel may start a drag. Any exception from the helper is
        // printed and treated as "do not intercept".
        return if (isViewUnder(ev)) {
            try {
                mDragHelper.shouldInterceptTouchEvent(ev)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Once a panel is captured, events keep flowing to the helper even after the finger leaves
        // it, so the drag continues. The event is always consumed here.
        return if (isViewUnder(event) || mDragHelper.capturedView != null) {
            try {
                mDragHelper.processTouchEvent(event)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // No layout pass runs during a drag, so a relayout cannot snap the panel back to its old
        // margins halfway through.
        if (mDragHelper!!.capturedView != null) {
            //如果当前dragView被用户接管了主动权
            //便不再修改当前dragView布局(View.layout())。而是修改其LayoutParams,
            // 然后使用Layout()的时候就会将初选偏离的Layout拉回lp指定的位置
        } else super.onLayout(changed, left, top, right, bottom)
    }

    private fun isTrue(child: View): Boolean {
        return child.id == R.id.questionRelativeLayout || child.id == R.id.homeworkRelativeLayout
    }

    override fun computeScroll() {
        // Reposts until continueSettling returns false, so each animation frame moves the settling
        // panel one step further.
        if (mDragHelper!!.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    fun refreshParentVisibleState() {
        // The frame turns INVISIBLE, keeping its space, only when neither panel is visible.
        if (mQuestionRelativeLayout.isVisible() || mHomeworkRelativeLayout.isVisible()) {
            beVisible()
        } else {
            beInvisible()
        }
    }

    private fun isViewUnder(ev: MotionEvent): Boolean {
        // Hidden panels are skipped, so they cannot start a drag. Touch coordinates are truncated
        // to Int pixels.
        val q = mQuestionRelativeLayout.isVisible() && mDragHelper.isViewUnder(
            mQuestionRelativeLayout,
            ev.x.toInt(),
            ev.y.toInt()
        )
        val h = mHomeworkRelativeLayout.isVisible() && mDragHelper.isViewUnder(
            mHomeworkRelativeLayout,
            ev.x.toInt(),
            ev.y.toInt()
        )

        return q || h
    }

    inner class Callback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return isTrue(child)
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val paddingLeft = paddingLeft
            // For example, with width 1000, child width 300 and paddingLeft 20, left is clamped to
            // the range 20..680.
            val rightBound = width - child.width - paddingLeft
            return min(max(left, paddingLeft), rightBound)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val paddingTop = paddingTop
            // The same clamp on the vertical axis: paddingTop is the lower bound and height minus
            // child height minus paddingTop is the upper bound.
            val bottomBound = height - child.height - paddingTop
            return min(max(top, paddingTop), bottomBound)
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // A positive range tells the helper the child can move on this axis when it checks
            // touch slop.
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(
            child: View,
            xvel: Float,
            yvel: Float
        ) { //手指抬起后，用margin固定当前位置
            if (!isTrue(child)) {
                return
            }
            // Gravity 0 makes the margins count from the top-left corner. For example, a panel
            // dropped at left 150, top 400 gets leftMargin 150 and topMargin 400.
            val lp = child.layoutParams as LayoutParams
            lp.gravity = 0
            lp.topMargin = child.top
            lp.leftMargin = child.left
            child.layoutParams = lp
            postInvalidateOnAnimation()
        }
    }
}
