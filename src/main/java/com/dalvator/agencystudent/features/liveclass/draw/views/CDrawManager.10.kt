package com.dalvator.agencystudent.features.liveclass.draw.views

import android.graphics.Rect
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dalvator.agencystudent.features.liveclass.CSingleUserLayout
import com.dalvator.agencystudent.features.liveclass.data.CLiveClassDrawStatusReport
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.views.LiveClassOnStageDragLayout
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger

class CDrawManager {
    private lateinit var mVisibleSize: Size

    /**
     * 上台的学生视频view list
     */
    private val mOnStageStudentViewList = ArrayList<Triple<CSingleUserLayout, Rect, Int>>()

    private var mOnStageMyselfViewRotateCameraRect
            : Rect?
        = null

    /**
     * 层叠布局
     */
    private lateinit var mTemporalLayout: CDrawTemporalLayout

    /**
     * 放了上台学生视频view list的layout
     */
    private var mOnStageLayout
            : LiveClassOnStageDragLayout?
            = null

    /**
     * 页面集合, 用于查询页号
     */
    private val mPageSet = DrawingPageSet()

    /**
     * 当前页的key
     */
    private var mCurPageKey = ""

    /**
     * 缓存老师所在的页号
     */
    private var mUnderlyingViewPageNum = 0

    /**
     * 放大画板时页号的上界
     */
    private var mInitPageBoundInZoomView = 0

    /**
     * 画板放大倍数
     */
    var mZoomScale: Float = 1.0f

    /**
     * 处理学生画板状态, 包括 老师翻页，老师放大画板， 老师板书
     */
    fun processRealDrawStatus(status: CLiveClassDrawStatusReport): CLiveClassDrawStatusReport {

        // Level 13 is handled before any page comparison: it becomes 103 and only reports the
        // zoom, so it never changes the cached page numbers.
        if (status.mLevel == 13) {
            status.mLevel = 103

            // The zoom is shown as a whole percent, e.g. mZoomScale 1.5f gives "[放大倍数150%]"; the
            // fraction is truncated, not rounded.
            status.mNoticeString = String.format("[放大倍数%d%%]",
                (mZoomScale * 100).toInt())

            return status
        }

        // The teacher's page side uses status.mCurPageNum only for level 2 (a page turn);
        // otherwise it is the cached mUnderlyingViewPageNum. The own page side uses
        // status.mCurPageNum only for level 12; otherwise it is looked up from mCurPageKey in
        // mPageSet.
        val isCurPageSame = (if (status.mLevel == 12)
                                    status.mCurPageNum
                                else
                                    mPageSet.getPageOrder(mCurPageKey)) ==
                            (if (status.mLevel == 2)
                                    status.mCurPageNum
                                else
                                    mUnderlyingViewPageNum)

        // 处理老师和自己页相同或者不同的情况。
        if (isCurPageSame) {
            // Every level becomes 101 when both sides are on the same page; only the notice text
            // and, for level 2, the cached page change.
            status.mLevel = when (status.mLevel) {
                1
                -> {
                    status.mNoticeString = "老师正在本页书写"
                    101
                }

                2 -> {
                    status.mNoticeString = "老师回到了本页"
                    // A page-turn report updates the cached teacher page, so later reports of
                    // other levels compare against it.
                    mUnderlyingViewPageNum = status.mCurPageNum
                    101
                }

                0, 12
                -> {
                    // The format string has no placeholder, so the page number argument does not
                    // appear in the text.
                    status.mNoticeString = String.format("您和老师都在本页", mUnderlyingViewPageNum + 1)
                    101
                }

                else -> 101
            }
        } else {

            // Every level becomes 102 when the pages differ. Page numbers are zero-based here and
            // shown one-based, e.g. mCurPageNum 3 shows "第4页".
            status.mLevel = when (status.mLevel) {
                1
                -> {
                    status.mNoticeString = String.format("老师正在另一页(第%d页)书写", status.mCurPageNum + 1)
                    102
                }

                2 -> {
                    status.mNoticeString = String.format("老师翻到另一页(第%d页)", status.mCurPageNum + 1)
                    mUnderlyingViewPageNum = status.mCurPageNum

                    102
                }

                12
                -> {
                    // Here the student moved, so the teacher's page comes from the cache rather
                    // than from the report.
                    status.mNoticeString = String.format("你翻页了，老师在另一页(第%d页)", mUnderlyingViewPageNum + 1)

                    102
                }

                else -> {
                    status.mNoticeString = String.format("老师在另一页(第%d页)", status.mCurPageNum + 1)
                    102
                }
            }
        }

        // Keeps the zoom page bound one past the highest teacher page seen, e.g. page 4 raises it
        // to 5; it never goes down.
        if (mUnderlyingViewPageNum >= mInitPageBoundInZoomView) {
            mInitPageBoundInZoomView = mUnderlyingViewPageNum + 1
        }

        return status
    }

    /**
     * 上台的学生重新定位
     * @param userId 上台的学生的userid
     */
    fun relocateStudentView(
        userId: Int,
        onStageState: Int,
        toHere: Boolean,
        isMyself: Boolean,
        studentView: CSingleUserLayout? = null,
        isUseFrontCamera: Boolean = false,
        isBigScreen: Boolean = true
    ) {
        // At most one entry per userId is expected; only the first match is used for relocation or
        // removal.
        val onStageStudentViewTriple = mOnStageStudentViewList.firstOrNull { it.third == userId }

        if (toHere) {

            // A new view is added only if this user is not already listed; an existing user with
            // an unchanged size mode falls through to the log below.
            if (studentView != null && onStageStudentViewTriple == null) {
                studentView.tag = 90002
                var targetViewRect: Rect
                // Big screen fills the whole visible area, so the cached rect is (0, 0, width,
                // height) of mVisibleSize; mVisibleSize must be set before this is called.
                if (isBigScreen) {
                    targetViewRect = Rect()
                    studentView.mIsBigScreen = true
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    params.topMargin = 0
                    params.leftMargin = 0
                    studentView.layoutParams = params

                    targetViewRect.left = 0
                    targetViewRect.top = 0
                    targetViewRect.right = mVisibleSize.width
                    targetViewRect.bottom = mVisibleSize.height

                    mOnStageLayout?.addStudentViewToHere(
                        Triple(studentView, targetViewRect, userId)
                    )
                } else {
                    studentView.mIsBigScreen = false
                    // Small views are square, 1.5 times singleUserListLayoutWidth on each side.
                    val height = (SCDrawingDefines.singleUserListLayoutWidth * 1.5).toInt()
                    val params = RelativeLayout.LayoutParams(
                        height,
                        height
                    )
                    // The first small view is centred and shifted 200 px right; the margins and
                    // the rect must match so later offsets stay consistent.
                    if (mOnStageStudentViewList.size == 0) {
                        params.topMargin = (mVisibleSize.height / 2) - (height / 2)
                        params.leftMargin = (mVisibleSize.width / 2) - (height / 2) + 200
                        // rect of the view in the centre, moved 200px to the right.
                        targetViewRect = Rect(
                            (mVisibleSize.width / 2) - (height / 2) + 200,
                            (mVisibleSize.height / 2) - (height / 2),
                            (mVisibleSize.width / 2) + (height / 2) + 200,
                            (mVisibleSize.height / 2) + (height / 2)
                        )
                    } else {
                        val lastTriple = mOnStageStudentViewList.last()
                        val parent: View = lastTriple.first.parent as View
                        val childRect = lastTriple.second
                        // Each next view is offset from the last listed one by a quarter of that
                        // view's width, stepping toward whichever side of the parent has more
                        // room, so the stack cascades without leaving the parent.
                        val offsetNumber = lastTriple.first.width / 4

                        targetViewRect = Rect(0, 0, 0, 0)

                        // to the left
                        if (childRect.left >= (parent.width - childRect.right)) {
                            // The margin offset starts from the last view's own margin, falling
                            // back to 0 if its layout params carry no margins.
                            params.leftMargin = ((lastTriple.first.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) - offsetNumber
                            targetViewRect.left = childRect.left - offsetNumber
                            targetViewRect.right = childRect.right - offsetNumber
                        } else { // to the right
                            params.leftMargin = ((lastTriple.first.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) + offsetNumber
                            targetViewRect.left = childRect.left + offsetNumber
                            targetViewRect.right = childRect.right + offsetNumber
                        }

                        // to top
                        if (childRect.top >= (parent.height - childRect.bottom)) {
                            params.topMargin = ((lastTriple.first.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - offsetNumber
                            targetViewRect.top = childRect.top - offsetNumber
                            targetViewRect.bottom = childRect.bottom - offsetNumber
                        } else { // to bottom
                            params.topMargin = ((lastTriple.first.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + offsetNumber
                            targetViewRect.top = childRect.top + offsetNumber
                            targetViewRect.bottom = childRect.bottom + offsetNumber
                        }
                    }
                    // relocate the x,y of student view.
                    studentView.layoutParams = params

                    mOnStageLayout?.addStudentViewToHere(
                        Triple(studentView, targetViewRect, userId)
                    )
                }

                // The rotate-camera hit area is the bottom-right 42 dp by 36 dp corner of this
                // user's view rect.
                if (isMyself) {
                    studentView.rotateCameraBtn?.beVisible()
                    mOnStageMyselfViewRotateCameraRect = Rect(
                        targetViewRect.right - DisplayUtils.dp2px(mTemporalLayout.context.applicationContext, 42f),
                        targetViewRect.bottom - DisplayUtils.dp2px(mTemporalLayout.context.applicationContext, 36f),
                        targetViewRect.right,
                        targetViewRect.bottom
                    )
                }

                // add student view to cache list.
                mOnStageStudentViewList.add(Triple(studentView, targetViewRect, studentView.mUserID))

            } else if (onStageStudentViewTriple != null && onStageStudentViewTriple.first.mIsBigScreen != isBigScreen) {

                // Switching size mode edits the cached Rect in place, so the list entry and any
                // holder of that Rect see the new bounds.
                if (isBigScreen) {
                    onStageStudentViewTriple.first.mIsBigScreen = true

                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    params.topMargin = 0
                    params.leftMargin = 0
                    onStageStudentViewTriple.first.layoutParams = params

                    onStageStudentViewTriple.second.left = 0
                    onStageStudentViewTriple.second.top = 0
                    onStageStudentViewTriple.second.right = mVisibleSize.width
                    onStageStudentViewTriple.second.bottom = mVisibleSize.height

                } else {
                    onStageStudentViewTriple.first.mIsBigScreen = false
                    val height = (SCDrawingDefines.singleUserListLayoutWidth * 1.5).toInt()
                    val params = RelativeLayout.LayoutParams(
                        height,
                        height
                    )
                    params.topMargin = (mVisibleSize.height / 2) - (height / 2)
                    params.leftMargin = (mVisibleSize.width / 2) - (height / 2) + 200
                    onStageStudentViewTriple.first.layoutParams = params
                    onStageStudentViewTriple.first.layoutParams =  params

                    onStageStudentViewTriple.second.left = (mVisibleSize.width / 2) - (height / 2) + 200
                    onStageStudentViewTriple.second.top = (mVisibleSize.height / 2) - (height / 2)
                    onStageStudentViewTriple.second.right = (mVisibleSize.width / 2) + (height / 2) + 200
                    onStageStudentViewTriple.second.bottom = (mVisibleSize.height / 2) + (height / 2)
                }

            } else {
                // error
                Logger.d("relocateStudentView 上台失败. mOnStageStudentView==null:${onStageStudentViewTriple==null} , studentView==null:${studentView==null}")
            }

            // The grid is switched after every on-stage request, including one that only logged a
            // failure.
            mOnStageLayout?.switchToGrid(onStageState)

        } else if (onStageStudentViewTriple != null) {
            onStageStudentViewTriple.first.mIsBigScreen=false
            Logger.d("把[${onStageStudentViewTriple.first.mUserID}]下台")
            if (isMyself) {
                onStageStudentViewTriple.first.rotateCameraBtn?.beInvisible()
                // When leaving the stage, the user's own camera is flipped back if the front
                // camera is not in use.
                if (!isUseFrontCamera) {
                    onStageStudentViewTriple.first.userClickRotateCamera()
                }
            }

            mOnStageLayout?.removeStudentViewFromHere(onStageStudentViewTriple)

            // The hit area is cleared whenever any student leaves, not only the user's own view.
            mOnStageMyselfViewRotateCameraRect = null

            mOnStageStudentViewList.remove(onStageStudentViewTriple)

            mOnStageLayout?.switchToGrid(onStageState)
        }
    }
}
