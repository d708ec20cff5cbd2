/*
 * A RelativeLayout that holds the teacher's and students' on-stage video tiles and switches them
 * between two arrangements. Outside grid mode, a touch that lands on a visible tile goes to a
 * ViewDragHelper, which captures any CSingleUserLayout child and keeps it inside the layout.
 * Layout passes are skipped while a tile is captured. Grid mode, entered when switchToGrid
 * receives 3, drops old tagged decoration views, sizes tiles as squares in a two-column split of
 * the parent, and adds black dividers and possibly a placeholder. Leaving grid mode puts each tile
 * back at the Rect stored when it was added.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import cn.renrezo.android.ktx.core.view.modifySize
import cn.renrezo.android.ktx.core.view.setMarginLeft
import cn.renrezo.android.ktx.core.view.setMarginTop
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.liveclass.CSingleUserLayout
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import kotlin.math.max
import kotlin.math.min

/*** 上台窗口拖拽移动管理类*/
class LiveClassOnStageDragLayout : RelativeLayout {

    /**
     * This is the only constructor, so creating this layout in code also needs an AttributeSet.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)


    /**
     * 老师在台上的视图和位置信息
     */
    private var mTeacherOnStageView: CSingleUserLayout? = null
    /**
     * Holds the teacher tile's free-mode position and size, which are reapplied as left/top
     * margins and width/height when grid mode is left; removing the teacher does not clear it.
     */
    private var mTeacherOnStageRect: Rect? = null

    /**
     * 学生在台上的视图和位置信息
     */
    private val mStudentOnStageViewList = arrayListOf<Triple<CSingleUserLayout, Rect, Int>>()

    /**
     * 是否处于九宫格模式
     */
    private var mIsInGrid = false


    /**
     * A sensitivity of 1.0f keeps the helper's default touch slop.
     */
    private val mDragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, Callback())


    override fun onFinishInflate() {
        super.onFinishInflate()
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    /**
     * 外部调用添加老师画面
     */
    fun addTeacherViewToHere(teacherView: CSingleUserLayout, teacherOnStageRect: Rect) {
        // Adding a view that is already a child does nothing, so a repeated call cannot replace
        // the stored Rect.
        if (this.indexOfChild(teacherView) == -1) {
            addView(teacherView)
            mTeacherOnStageView = teacherView
            mTeacherOnStageRect = teacherOnStageRect
        }
    }

    /**
     * 外部调用移除老师画面
     */
    fun removeTeacherViewFromHere(teacherView: CSingleUserLayout) {
        if (this.indexOfChild(teacherView) != -1) {
            removeView(teacherView)
            mTeacherOnStageView = null
        }
    }

    /**
     * 外部调用添加上台的学生画面
     */
    fun addStudentViewToHere(studentView: Triple<CSingleUserLayout, Rect, Int>) {
        if (this.indexOfChild(studentView.first) == -1) {
            addView(studentView.first)
            mStudentOnStageViewList.add(studentView)
            // The tile's rotate-camera button is wired to that tile's own handler only once, when
            // it first joins the layout.
            studentView.first.getRotateCameraBtn().setNoDoubleClickCallback {
                studentView.first.userClickRotateCamera()
            }
        }
    }

    /**
     * 外部调用移除上台的学生画面
     */
    fun removeStudentViewFromHere(studentView: Triple<CSingleUserLayout, Rect, Int>) {
        if (this.indexOfChild(studentView.first) != -1) {
            removeView(studentView.first)
            // Triple is a data class, so removal matches on all three components; the caller must
            // pass a triple equal to the one that was added.
            mStudentOnStageViewList.remove(studentView)
        }
    }


    /**
     * The layout intercepts only outside grid mode and only when the touch is over a visible tile;
     * the helper then decides from the gesture whether to take the stream. Any exception it throws
     * is printed and treated as no interception.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var interceptTouchEvent = false
        interceptTouchEvent = if (!mIsInGrid && isViewUnder(ev)) {
            try {
                mDragHelper.shouldInterceptTouchEvent(ev)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            super.onInterceptTouchEvent(ev)
        }
        return interceptTouchEvent

    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Events are consumed while the pointer is over a tile or a drag is in progress, so moves
        // that leave the tile still drive the drag. In grid mode, touches over tiles are consumed
        // but never dragged.
        if (isViewUnder(event) || mDragHelper.capturedView != null) {
            try {
                if (!mIsInGrid) {  //处于九宫格模式不对touch事件做拖拽
                    mDragHelper.processTouchEvent(event)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        } else {
            return super.onTouchEvent(event)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // While a tile is captured, no layout pass runs, so RelativeLayout cannot put the tile
        // back at its margin position in the middle of a drag.
        if (mDragHelper.capturedView != null) {
            return
        }
        super.onLayout(changed, left, top, right, bottom)
    }




    /**
     * Only CSingleUserLayout children can be captured; the divider and placeholder views cannot.
     */
    private fun isTrue(child: View): Boolean {
        return child is CSingleUserLayout
    }

    inner class Callback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return isTrue(child)
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound = getPaddingLeft()
            // The right bound reuses the left padding. Example: width 1000, child 300, paddingLeft
            // 20 gives a range of 20..680, so left 700 becomes 680.
            val rightBound = width - child.width - leftBound
            return min(max(left, leftBound), rightBound)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            val bottomBound = height - child.height - topBound
            return min(max(top, topBound), bottomBound)
        }




        /**
         * A range of zero on one axis makes the helper's slop check ignore drags on that axis, for
         * example when a tile is as tall as the layout.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            if (isTrue(child)) {
                // Only a redraw is requested and no settle starts, so the tile stays where it was
                // released.
                postInvalidateOnAnimation()
            }
        }
    }

    override fun computeScroll() {
        // continueSettling moves any settling view one step; while it returns true, a new frame is
        // requested.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }


    /**
     * 切换九宫格模式
     */
    fun switchToGrid(state: Int) {
        // Only state 3 means grid; any other value returns to free mode. Calling it again with 3
        // rebuilds the grid from the current tiles.
        mIsInGrid = state == 3
        reallySelectIsToGridMode()
    }

    fun reallySelectIsToGridMode() {
        if (mIsInGrid) {
            setBackgroundColor(context.getColorExt(R.color.on_stage_bg))
            updateOnStageGrid()
        } else {
            setBackgroundColor(Color.TRANSPARENT)
            // Decoration views are gathered first and then removed, so removing them does not
            // shift child indices during the scan.
            val viewList = arrayListOf<View>()
            val childCount = childCount
            for (index in 0 until childCount) {
                val childAt = getChildAt(index)
                if (childAt.tag == "div" || childAt.tag == "placeholder") {
                    viewList.add(childAt)
                }
            }
            viewList.forEach {
                removeView(it)
            }

            val teacherOnStageView = mTeacherOnStageView
            val teacherOnStageRect = mTeacherOnStageRect
            if (teacherOnStageView != null && teacherOnStageRect != null) {
                teacherOnStageView.setMarginLeft(teacherOnStageRect.left)
                teacherOnStageView.setMarginTop(teacherOnStageRect.top)
                teacherOnStageView.modifySize(teacherOnStageRect.width(), teacherOnStageRect.height())
            }
            mStudentOnStageViewList.forEach {
                it.first.setMarginLeft(it.second.left)
                it.first.setMarginTop(it.second.top)
                it.first.modifySize(it.second.width(), it.second.height())
            }
        }
    }

    private fun updateOnStageGrid() {
        val viewList = arrayListOf<View>()
        val childCount = childCount
        for (index in 0 until childCount) {
            val childAt = getChildAt(index)
            if (childAt.tag == "div" || childAt.tag == "placeholder") {
                viewList.add(childAt)
            }
        }
        viewList.forEach {
            removeView(it)
        }

        // The count includes the teacher when present; it selects the two-tile or the 2x2
        // arrangement.
        val allUserNum : Int = if (mTeacherOnStageView != null) {
            mStudentOnStageViewList.size + 1
        } else {
            mStudentOnStageViewList.size
        }
        val spacePx = DisplayUtils.dp2px(context, 2f)
        // Sizes come from the parent, not from this layout; with a parent of width 0,
        // containerWidth is (0-2)/2 = -1.
        val parentView = parent as View
        // Example: parent 722x402 with spacePx 2 gives containerWidth 360 and containerHeight 400,
        // two columns with a 2px gap at x=360.
        val containerWidth = (parentView.width - spacePx) / 2
        val containerHeight = parentView.height - spacePx
        // With two users, the tiles sit side by side as squares of min(containerWidth,
        // containerHeight), centred in their column; for 722x402 the square is 360, top 20, and
        // the second column's left is 360+2+0=362.
        if (allUserNum == 2) {
            val headSize = minOf(containerWidth, containerHeight)
            // placeholderPosition is the cell index: the teacher takes cell 0 so students start at
            // 1; without a teacher, the first student gets cell 0.
            var placeholderPosition = -1
            if (mTeacherOnStageView != null) {
                placeholderPosition = 0
                mTeacherOnStageView!!.setMarginTop((containerHeight - headSize) / 2)
                mTeacherOnStageView!!.setMarginLeft((containerWidth - headSize) / 2)
                mTeacherOnStageView!!.modifySize(headSize, headSize)
            }
            mStudentOnStageViewList.forEachIndexed { _, pair ->
                placeholderPosition++
                pair.first.setMarginTop((containerHeight - headSize) / 2)
                pair.first.setMarginLeft(
                    placeholderPosition * containerWidth + spacePx + (containerWidth - headSize) / 2
                )
                pair.first.modifySize(headSize, headSize)
            }
        } else if (allUserNum == 4 || allUserNum == 3) {
            // With three or four users, each cell is containerWidth by containerHeight/2; for
            // 722x402 the square is 200. Cell 0 is at top 0, left 80, and cell 3 is at top 202,
            // left 442.
            val headSize = minOf(containerWidth, containerHeight / 2)
            var placeholderPosition = -1
            if (mTeacherOnStageView != null) {
                placeholderPosition = 0
                mTeacherOnStageView!!.setMarginTop((containerHeight / 2 - headSize) / 2)
                mTeacherOnStageView!!.setMarginLeft((containerWidth - headSize) / 2)
                mTeacherOnStageView!!.modifySize(headSize, headSize)
            }
            mStudentOnStageViewList.forEachIndexed { _, pair ->
                placeholderPosition++
                when (placeholderPosition) {
                    0 -> {
                        pair.first.setMarginTop((containerHeight / 2 - headSize) / 2)
                        pair.first.setMarginLeft((containerWidth - headSize) / 2)
                    }
                    1 -> {
                        pair.first.setMarginTop((containerHeight / 2 - headSize) / 2)
                        pair.first.setMarginLeft(
                            containerWidth + spacePx + (containerWidth - headSize) / 2
                        )
                    }
                    2 -> {
                        pair.first.setMarginTop(
                            containerHeight / 2 + spacePx + (containerHeight / 2 - headSize) / 2
                        )
                        pair.first.setMarginLeft((containerWidth - headSize) / 2)
                    }
                    3 -> {
                        pair.first.setMarginTop(
                            containerHeight / 2 + spacePx + (containerHeight / 2 - headSize) / 2
                        )
                        pair.first.setMarginLeft(
                            containerWidth + spacePx + (containerWidth - headSize) / 2
                        )
                    }
                }
                pair.first.modifySize(headSize, headSize)
            }
            // When the last filled cell is 2, as with three users, a placeholder image fills the
            // empty bottom-right cell; its tag lets the next rebuild remove it.
            if(placeholderPosition==2){
                val placeholderView = ImageView(context)
                placeholderView.setImageResource(R.drawable.ic_on_stage_head_placeholder)
                placeholderView.tag = "placeholder"
                this.addView(
                    placeholderView,
                    headSize,
                    headSize
                )
                placeholderView.setMarginTop(
                    containerHeight / 2 + spacePx + (containerHeight / 2 - headSize) / 2
                )
                placeholderView.setMarginLeft(
                    containerWidth + spacePx + (containerWidth - headSize) / 2
                )
            }
            // A black bar spacePx thick spans the parent's width at containerHeight/2 and
            // separates the two rows; the "div" tag marks it for removal on rebuild.
            val horizontalDivView = View(context)
            horizontalDivView.tag = "div"
            horizontalDivView.setBackgroundColor(Color.BLACK)
            this.addView(
                horizontalDivView,
                parentView.width,
                spacePx
            )
            horizontalDivView.setMarginTop(containerHeight / 2)
        } else {
            // Other counts, such as 0, 1 or more than 4, only log and leave the tiles unchanged;
            // the vertical divider below is still added.
            Logger.e("setTopContainerView  error  allUserNum  =   $allUserNum")
        }

        // Every grid rebuild adds a full-height vertical bar spacePx wide at containerWidth.
        val verticalDivView = View(context)
        verticalDivView.tag = "div"
        verticalDivView.setBackgroundColor(Color.BLACK)
        this.addView(
            verticalDivView,
            spacePx,
            parentView.height
        )
        verticalDivView.setMarginLeft(containerWidth)
    }


    /**
     * 判断触控点下是否有可见的上台画面
     */
    private fun isViewUnder(ev: MotionEvent): Boolean {
        // The teacher is checked first, then students in the order they were added; invisible
        // tiles are skipped, and each hit test uses the tile's current bounds in this layout's
        // coordinates.
        val teacherOnStageView = mTeacherOnStageView
        if (teacherOnStageView != null) {
            if (teacherOnStageView.isVisible()) {
                val teacherOnStageRect = mDragHelper.isViewUnder(
                    teacherOnStageView,
                    ev.x.toInt(),
                    ev.y.toInt()
                )
                if (teacherOnStageRect) {
                    return true
                }
            }
        }
        mStudentOnStageViewList.forEach {
            if (it.first.isVisible()) {
                val studentOnStageRect = mDragHelper.isViewUnder(
                    it.first,
                    ev.x.toInt(),
                    ev.y.toInt()
                )
                if (studentOnStageRect) {
                    return true
                }
            }
        }
        return false
    }
}
