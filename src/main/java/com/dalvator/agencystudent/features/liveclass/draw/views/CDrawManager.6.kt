package com.dalvator.agencystudent.features.liveclass.draw.views

import android.util.Size
import android.widget.RelativeLayout

import cn.renrezo.android.ktx.core.view.DebounceAction

import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.features.liveclass.data.getDefaultMaterialAndPage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionLine
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointW
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.utils.Logger
import kotlin.math.max

class CDrawManager {
    private var mArrayOfPathsNotYetCommitted = ArrayList<SCPath>()

    lateinit var mDataSource: SCDrawDataSourceInterface

    private lateinit var mScrollLayout: RelativeLayout
    private lateinit var mBackImageLayout: SCDrawBackgroundLayout
    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout
    private lateinit var mTemporalLayout: CDrawTemporalLayout
    private lateinit var mTemporalSketchDrawBoard: CDrawTemporalView

    private var mZoomScale = 1.0f
    private var mZoomedOffsetX = 0
    private var mMaxYOfBgAndFgImages = 0

    private lateinit var mVisibleSize: Size
    private var mNeedVisibleSize = Size(0, 0)

    private var mTopOffset = 0

    val arrayOfEraserNotCommit = ArrayList<SCPath>()

    private var mPageSet: DrawingPageSet
    // 用来做增量绘制的判断key
    private var mCurPageKey: String
    // 仅用于增量存储绘制点的key
    private var mStoreOnlyPageKey: String

    private var mInitMaterial = false

    private var mAutoHideEraserOrPointer: DebounceAction? = null

    private val mMaxNumberOfScreen: Int

    private fun redrawForegroundLayout(checkParent: Boolean) {
        // The scroll area is resized before the foreground is redrawn, whereas the background
        // redraw below resizes afterwards.
        adjustScrollContents()

        mForegroundImageLayout.redrawForegroundLayout(checkParent, mZoomScale, mDataSource, mNeedVisibleSize)
    }

    fun redrawBackgroundLayout(checkParent: Boolean) {
        mBackImageLayout.redrawBackgroundLayout(checkParent, mZoomScale, mDataSource, mNeedVisibleSize, mCurPageKey)

        adjustScrollContents()
    }

    fun getMaxSingleHeightOfBackgroundImage() : Int {
        var maxHeight = 0
        for (instruction in mDataSource.reservoirBackgroundElements()) {
            maxHeight = max(maxHeight, instruction.mHeight)
        }
        return maxHeight
    }

    fun getMaxYOfBackgroundImages(): Int {
        var maxY = 0

        for (instruction in mDataSource.reservoirBackgroundElements()) {
            maxY = max(maxY, instruction.mTopLeftY + instruction.mHeight)
        }
        return maxY
    }

    fun getMaxYOfForegroundImages(): Int {
        var maxY = 0

        for (instruction in mDataSource.reservoirForegroundElements()) {
            maxY = max(maxY, instruction.mTopLeftY + instruction.mHeight)
        }
        return maxY
    }

    fun getYMaxTopOffsetLimit(): Float {
        // Upper limit for the scroll top offset in unscaled units: the taller of one background
        // image or the visible area, times the screen count, times zoom, minus one visible height,
        // divided back by zoom. Example: height 1000, 3 screens, zoom 2 gives (6000 - 1000) / 2 =
        // 2500.
        return (max(getMaxSingleHeightOfBackgroundImage(), mVisibleSize.height) * mMaxNumberOfScreen * mZoomScale - mVisibleSize.height) / mZoomScale
    }

    private fun adjustScrollContents() {
        // Content height starts from whichever is further down, the current top offset or the last
        // drawing offset, so the area already scrolled to or drawn on stays reachable.
        var maxHeight = max(mTopOffset, mDataSource.lastDrawingOffset())
        var needUpdateLarger = false

        // Two extra visible heights leave blank room below the lowest content to keep drawing
        // into.
        maxHeight += 2 * mVisibleSize.height

        // Images must also fit with one visible height to spare below the lowest one.
        maxHeight = max(maxHeight, getMaxYOfForegroundImages() + mVisibleSize.height)
        maxHeight = max(maxHeight, getMaxYOfBackgroundImages() + mVisibleSize.height)

        // Height is rescaled from visible width to the needed width. Example: 3000 with visible
        // width 1000 and needed width 1500 becomes 4500.
        maxHeight = (maxHeight.toFloat() * (mNeedVisibleSize.width.toFloat() / mVisibleSize.width)).toInt()

        // Views are resized only when the zoomed content is bigger than the scroll layout in
        // either direction; they are never shrunk here.
        if (mNeedVisibleSize.width * mZoomScale > mScrollLayout.width || maxHeight * mZoomScale > mScrollLayout.height) {
            needUpdateLarger = true
        }

        if (needUpdateLarger) {
            // All four stacked layers get the same size so strokes and images line up over the
            // same area.
            mScrollLayout.adjustSize((mNeedVisibleSize.width * mZoomScale).toInt(), (maxHeight * mZoomScale).toInt())
            mBackImageLayout.adjustSize((mNeedVisibleSize.width * mZoomScale).toInt(), (maxHeight * mZoomScale).toInt())
            mMainSketchDrawBoard.adjustSize((mNeedVisibleSize.width * mZoomScale).toInt(), (maxHeight * mZoomScale).toInt())
            mForegroundImageLayout.adjustSize((mNeedVisibleSize.width * mZoomScale).toInt(), (maxHeight * mZoomScale).toInt())
        }
    }

    private fun updateBackImageLayoutViewIndex(lessonId: String) {
        val info = DrawingPageSet.getMaterialIDAndIndex(mCurPageKey)

        if (info != null && lessonId.equals(info.first)) {
            val findString = mCurPageKey + "_DEFAULT_PPT_URL"
            val needsAdjustViews = ArrayList<CElementLayout>()

            for (index in 0 until mBackImageLayout.childCount) {
                val element = mBackImageLayout.getChildAt(index)

                if (element is CElementLayout) {
                    if (element.mUrlString.equals(findString)) {
                        needsAdjustViews.add(element)
                    }
                }
            }

            for (foundView in needsAdjustViews) {
            }

            needsAdjustViews.clear()
        }
    }

    private fun setMaxYOfBgAndFgImages(bgElements: ArrayList<CDrawingElement>) {
        if (bgElements.size > 0) {
            // The maximum is reset only when elements exist, so an empty list keeps the previous
            // value.
            mMaxYOfBgAndFgImages = 0
            bgElements.map {
                mMaxYOfBgAndFgImages = max(mMaxYOfBgAndFgImages, it.mTopLeftY + it.mHeight)
            }
        }
    }

    /**
     * The temporal board keeps the visible size and is moved only through its margins.
     */
    private fun repositionTemporalDrawing(offsetX: Int, offsetY: Int) {
        val params = RelativeLayout.LayoutParams(mVisibleSize.width, mVisibleSize.height)
        params.leftMargin = offsetX
        params.topMargin = offsetY
        mTemporalSketchDrawBoard.layoutParams = params
    }

    fun initMaterial(materialList: ArrayList<MaterialsEntity>){
        mPageSet.initPages(materialList)

        // The current page becomes page 0 of the first material; an empty list throws here.
        mCurPageKey = materialList.first().material_id.toString() + "_0"
        // Both keys start on the same page.
        mStoreOnlyPageKey = mCurPageKey

        mInitMaterial = true
    }

    fun clearAllPages(){
        Logger.d("CDrawingManger clearAllPages mCurPageKey=$mCurPageKey")
        mPageSet.clearAllDrawing()
        val materialAndIndex = getDefaultMaterialAndPage(mPageSet.materials)
        queueSelectMaterialInstruction(
            materialAndIndex.first,
            materialAndIndex.second,
            LoginManager.uid.toLong()
        )
    }
    private fun drawCalligraphicPath(drawingAction: SCDrawingActionLine,
                                     zoomRatio: Double) {
        // Eraser strokes are not drawn on the temporal board.
        if (drawingAction.mBrushOpt.isEraser){
            return
        }
        val listOfPoints = ArrayList<SCPointWF>()
        var firstStartPointPassed = false

        drawingAction.mDrawingPoints.forEach {
            // The condition holds for every point after the first and, while the list is empty,
            // for the first as well, so every point is copied and scaled by the zoom ratio.
            if (firstStartPointPassed || listOfPoints.size <= 0) {
                val copy = SCPointWF((it.x * zoomRatio).toFloat(), (it.y * zoomRatio).toFloat())
                copy.mode = it.mode
                copy.cid = it.cid
                copy.force = it.force
                copy.createTime = it.createTime
                // Each point records the needed visible size it was scaled against.
                copy.visibleWidth = mNeedVisibleSize.width
                copy.visibleHeight = mNeedVisibleSize.height

                listOfPoints.add(copy)
            }
            firstStartPointPassed = true
        }

        var addToDrawPathList = true
        val drawPath = SCPathCalligraphy(
            drawingAction.mBrushOpt,
            drawingAction.mDrawPathID,
            0,
            -1,
            0,
            0
        )

        drawPath.initPath(listOfPoints)

        // Merge into an uncommitted calligraphy path with the same id, if any
        for (index in mArrayOfPathsNotYetCommitted.size - 1 downTo 0) {
            val path = mArrayOfPathsNotYetCommitted[index]

            if (path.pathId == drawingAction.mDrawPathID && path is SCPathCalligraphy) {
                addToDrawPathList = false
                path.addPathEx(drawPath)
                break
            }
        }

        // A new path is added only when no uncommitted calligraphy path has this id.
        if (addToDrawPathList) {
            mArrayOfPathsNotYetCommitted.add(drawPath)
        }

        // All uncommitted paths are redrawn, not only the new segment.
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)
    }

    private fun showEraserOrPointer(
        show: Boolean,
        selectedEraserWidth: SCBrushWidthType,
        selectedPointerColor: SCBrushColor,
        selectedHighlighterWidth: SCBrushWidthType,
        selectedHighlighterColor: SCBrushColor,
        position: SCPointW
    ) {
        mTemporalLayout.showEraserOrPointer(
            show,
            selectedEraserWidth,
            selectedPointerColor,
            selectedHighlighterWidth,
            selectedHighlighterColor,
            position
        )

        // The hide action is created once and keeps the widths, colours and position from that
        // first call.
        if (mAutoHideEraserOrPointer == null) {
            mAutoHideEraserOrPointer = DebounceAction(mTemporalLayout) {
                mTemporalLayout.showEraserOrPointer(
                    false,
                    selectedEraserWidth,
                    selectedPointerColor,
                    selectedHighlighterWidth,
                    selectedHighlighterColor,
                    position
                )
            }
        }

        // Hide again 250 ms after the last call
        mTemporalLayout.removeCallbacks(mAutoHideEraserOrPointer)
        // Removing the pending callback before posting again means repeated calls push the hide
        // back, so it happens 250 ms after the last call.
        mTemporalLayout.postDelayed(mAutoHideEraserOrPointer, 250)
    }

}
