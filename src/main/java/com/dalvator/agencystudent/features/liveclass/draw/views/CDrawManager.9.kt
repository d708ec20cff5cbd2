package com.dalvator.agencystudent.features.liveclass.draw.views

import android.graphics.RectF
import android.util.Size
import com.dalvator.agencystudent.features.liveclass.data.BlackboardManager
import com.dalvator.agencystudent.features.liveclass.data.CLiveClassDrawStatusReport
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionCutImagePortion
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionMoveUpDown
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSave
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingElement
import com.dalvator.agencystudent.features.liveclass.draw.model.SCPathClearRect
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.utils.Logger

class CDrawManager {
    private val mMaxNumberOfScreen: Int
    private var mCurPageKey: String
    lateinit var mDataSource: SCDrawDataSourceInterface
    private lateinit var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback
    private var mInitPageBoundInZoomView: Int = 0
    private var mPageNum: Int = 0
    private var mMaterialID: Long = 0
    private var mBrushOption: SCBrushOpt
    private lateinit var mTemporalLayout: CDrawTemporalLayout
    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private var mInitZoomScaleInZoomView: Float = 0f
    private lateinit var mHoldingLayout: DrawingViewLayout
    private var mMaxYOfBgAndFgImages: Int = 0
    private var mNeedVisibleSize: Size
    private var mPageSet: DrawingPageSet
    var mTopOffset: Int = 0
        private set
    private lateinit var mVisibleSize: Size
    private var mZoomedOffsetX: Int = 0
    private val mMinScalingRatio: Float
    private val mMaxScalingRatio: Float
    private var mZoomScale: Float

    fun internalZoom(zoomScale: Int, anchorPointX: Int, anchorPointY: Int) {
        // A factor of exactly 1000000 leaves the scale unchanged, so nothing is resized or
        // redrawn.
        if (zoomScale == 1000000) {
            return
        }

        // zoomScale is a fixed-point factor in millionths: 1000000 means no change, 1500000 means
        // 1.5x. From a current scale of 2.0, 1500000 asks for 3.0 before clamping.
        var newSetScalingRatio = mZoomScale * (zoomScale / 1E06).toFloat()

        if (newSetScalingRatio < mMinScalingRatio) {
            newSetScalingRatio = mMinScalingRatio
        } else if (newSetScalingRatio > mMaxScalingRatio) {
            newSetScalingRatio = mMaxScalingRatio
        }

        // Changes under 0.01 are dropped, so a request that clamping pins at a bound is ignored
        // without a redraw.
        if (Math.abs(newSetScalingRatio - mZoomScale) < 0.01) {
            return
        }

        var ratio = newSetScalingRatio / mZoomScale
        mZoomScale = newSetScalingRatio
        // For the index-based coordinate to absolute display coordinate, we need to use the ratio 1.0 instead of mZoomScale.
        var indexToAbsoluteCoordinate = mVisibleSize.width * 1.0 / mVisibleSize.width
        var anchorPointXInAbsoluteCoordinate = anchorPointX * indexToAbsoluteCoordinate
        var anchorPointYInAbsoluteCoordinate = anchorPointY * indexToAbsoluteCoordinate
        // Keeps the anchor point fixed on screen. With offset 0, anchor x 100 and ratio 1.5, the
        // offset becomes (0+100)*1.5-100 = 50.
        mZoomedOffsetX =
            ((mZoomedOffsetX + anchorPointXInAbsoluteCoordinate) * ratio - anchorPointXInAbsoluteCoordinate).toInt()
        if (mZoomedOffsetX < 0) {
            mZoomedOffsetX = 0
        }
        // The content is width*mZoomScale wide, so the offset may not pass width*(mZoomScale-1).
        // At scale 1.0 this bound is 0 and no horizontal scroll is possible.
        if (mZoomedOffsetX > mVisibleSize.width * (mZoomScale - 1.0)) {
            mZoomedOffsetX = (mVisibleSize.width * (mZoomScale - 1.0)).toInt()
        }
        // mTopOffset is kept in unscaled units, so the anchor shift is divided by the new scale.
        // Anchor y 200 with ratio 1.5 at scale 3.0 gives (300-200)/3 = 33.
        var topOffsetChange = ((ratio * anchorPointYInAbsoluteCoordinate
                - anchorPointYInAbsoluteCoordinate).toInt() / mZoomScale).toInt()
        mTopOffset += topOffsetChange

        if (mTopOffset < 0) {
            mTopOffset = 0
        }

        // The height is at least two screens past the current top, or one screen past the lowest
        // image, so scrolling never reaches beyond the content.
        var fullHeight = Math.max(
            //避免出现底部黑边
            2 * mVisibleSize.height + mTopOffset,
            mVisibleSize.height + mMaxYOfBgAndFgImages
        )
        // Resizing and redrawing are posted to the main thread. The layers are sized the same so
        // they stay aligned.
        getMainThreadHandler().post {
            adjustSize(
                mScrollLayout,
                (mVisibleSize.width * mZoomScale).toInt(),
                (fullHeight * mZoomScale).toInt()
            )
            adjustSize(
                mBackImageLayout,
                (mVisibleSize.width * mZoomScale).toInt(),
                (fullHeight * mZoomScale).toInt()
            )
            adjustSize(
                mMainSketchDrawBoard,
                (mVisibleSize.width * mZoomScale).toInt(),
                (fullHeight * mZoomScale).toInt()
            )
            adjustSize(
                mForegroundImageLayout,
                (mVisibleSize.width * mZoomScale).toInt(),
                (fullHeight * mZoomScale).toInt()
            )

            // Redraw the background and path images.
            redrawBackgroundLayout(true)
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                mTopOffset,
                true,
                true,
                mZoomedOffsetX,
                mZoomScale
            )
            redrawForegroundLayout(true)
        }
        // The scroll is posted with a delay so it runs after the resize posted above; scrolling
        // first could be clamped to the old, smaller size.
        getMainThreadHandler().postDelayed({
            mScrollBoard.scrollTo(mZoomedOffsetX, (mTopOffset * mZoomScale).toInt())
            repositionTemporalDrawing(mZoomedOffsetX, (mTopOffset * mZoomScale).toInt())
        }, 1)
        mLiveClassCallback.onDrawStatusReport(
            CLiveClassDrawStatusReport(
                13,
                "",
                0
            )
        )
    }

    /**
     * Handles a cut image portion action.
     */
    private fun internalCutImagePortion(drawImagePortion: SCDrawActionCutImagePortion) {
        adjustMaterialOrPage(drawImagePortion)

        // A drawing width of 0 or 1 cannot give a usable scale, and 0 would divide by zero below.
        if (drawImagePortion.mDrawingWidth <= 1) {
            return
        }

        // Scale from the drawing's index coordinates to the needed visible width.
        var indexToAbsoluteCoordinate = mNeedVisibleSize.width * 1.0 / drawImagePortion.mDrawingWidth

        // When the portion's top differs from the current top by more than a pixel, an absolute
        // move to that top is done first so the image lands in view.
        if (Math.abs(drawImagePortion.mTopIndex * indexToAbsoluteCoordinate - mTopOffset) > 1) {

            var drawStat = SCDrawingActionMoveUpDown()
            drawStat.mMaterialID = drawImagePortion.mMaterialID
            drawStat.mPageNum = drawImagePortion.mPageNum
            drawStat.mTopOffset = drawImagePortion.mTopIndex
            drawStat.mIsDeltaMode = false
            drawStat.mDrawingWidth = drawImagePortion.mDrawingWidth
            drawStat.mDrawingHeight = drawImagePortion.mDrawingHeight
            drawStat.mOriginatorUserID = drawImagePortion.mOriginatorUserID

            internalDrawUpDown(drawStat)
        }

        // Top-up portions are shown as a blackboard overlay on the temporal layout; the others are
        // cut into the background.
        if (drawImagePortion.mIsTopUp) {
            // To implement the blackboard view function.
            BlackboardManager.getInstance().put(drawImagePortion)
        }

        // The action is relayed before it is applied locally, in both branches.
        mDataSource.relayDrawAction(drawImagePortion)

        if (drawImagePortion.mIsTopUp) {
            // A missing local file is reported, but loading still goes ahead.
            if (!FileUtils.getResourceFileFromUrl(drawImagePortion.mImageUrl).exists()) {
                mLiveClassCallback.onPathResourceNotFound(drawImagePortion)
            }

            mTemporalLayout.loadBlackboard(
                drawImagePortion.mImageUrl, (drawImagePortion.mImageWidth.toDouble()
                        * indexToAbsoluteCoordinate).toInt(), (drawImagePortion.mImageHeight
                        * indexToAbsoluteCoordinate).toInt(),
                mVisibleSize.width,
                drawImagePortion.mImageX
            )
        } else {

            // Should immediately update the paths of mDataSource.
            var imgAbsoluteRect =
                RectF(
                    drawImagePortion.mImageX * indexToAbsoluteCoordinate.toFloat(),
                    (drawImagePortion.mImageY
                            + drawImagePortion.mTopIndex)
                            * indexToAbsoluteCoordinate.toFloat(),
                    (drawImagePortion.mImageX
                            + drawImagePortion.mImageWidth)
                            * indexToAbsoluteCoordinate.toFloat(),
                    (drawImagePortion.mImageY + drawImagePortion.mTopIndex + drawImagePortion.mImageHeight)
                            * indexToAbsoluteCoordinate.toFloat()
                )

            // A clear rect over the image's area is added to the paths, so strokes under the cut
            // image are erased.
            var clearRect = SCPathClearRect(mBrushOption, drawImagePortion.mDrawPathID, imgAbsoluteRect)
            clearRect.curVisibleSize = mNeedVisibleSize
            clearRect.dirtyFlag = true

            // The rect is built in mNeedVisibleSize coordinates and then rescaled to the current
            // visible size.
            var normalizedClearRect = clearRect.newClearRectNeedSize(mVisibleSize)

            mDataSource.reservoirDrawingPaths().add(normalizedClearRect)
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                mTopOffset,
                false,
                true,
                mZoomedOffsetX,
                mZoomScale
            )

            // Then we update the reservoir.
            var disElement = SCDrawingElement(drawImagePortion.mDrawPathID)
            // Element type 2 marks this background element as a cut image.
            disElement.mElementType = 2
            disElement.mTopLeftX = (drawImagePortion.mImageX * indexToAbsoluteCoordinate).toInt()
            disElement.mTopLeftY =
                ((drawImagePortion.mImageY + drawImagePortion.mTopIndex) * indexToAbsoluteCoordinate).toInt()
            disElement.mWidth = (drawImagePortion.mImageWidth * indexToAbsoluteCoordinate).toInt()
            disElement.mHeight = (drawImagePortion.mImageHeight * indexToAbsoluteCoordinate).toInt()
            disElement.mFileUrl = drawImagePortion.mImageUrl
            disElement.mTitleText = null
            disElement.mVisibleWidth = mNeedVisibleSize.width
            disElement.mVisibleHeight = mNeedVisibleSize.height
            mDataSource.reservoirBackgroundElements().add(disElement)

            redrawBackgroundLayout(false)

            var drawSave = SCDrawingActionSave()
            drawSave.mMaterialID = mMaterialID
            drawSave.mPageNum = mPageNum
            drawSave.mDrawPathID = 0
            drawSave.mOriginatorUserID = drawImagePortion.mOriginatorUserID

            // A save with path ID 0 closes the cut as its own step.
            internalDrawSave(drawSave, true)
        }
    }

    fun internalMoveWithinPage(deltaX: Int, deltaY: Int) {
        Logger.d("internalMoveWithinPage")
        // For the index based coordinate to absolute display coordinate, we need to use the ratio 1.0 instead of mZoomScale.
        var indexToAbsoluteCoordinate = mVisibleSize.width * 1.0 / mVisibleSize.width
        // deltaY is added in unscaled units, then clamped to 0..(maxScreens*height -
        // height)/scale.
        var topOffsetChange = (mTopOffset + deltaY * indexToAbsoluteCoordinate).toInt()

        // The scroll move up and top change upper bound should consider the scaling factor.
        val fullHeight = mVisibleSize.height * mMaxNumberOfScreen * mZoomScale
        // Example: height 800, 3 screens and scale 2.0 give fullHeight 4800 and an upper bound of
        // (4800-800)/2 = 2000.
        var topChangeUpperBound = (fullHeight - mVisibleSize.height) / mZoomScale
        topOffsetChange = when {
            topOffsetChange < 0 -> {
                0
            }
            topOffsetChange > topChangeUpperBound -> {
                topChangeUpperBound.toInt()
            }
            else -> {
                topOffsetChange
            }
        }

        // deltaX is scaled by mZoomScale because mZoomedOffsetX is in zoomed pixels.
        mZoomedOffsetX += (deltaX * indexToAbsoluteCoordinate * mZoomScale).toInt()
        if (mZoomedOffsetX < 0) {
            mZoomedOffsetX = 0
        }
        if (mZoomedOffsetX > mVisibleSize.width * (mZoomScale - 1.0)) {
            mZoomedOffsetX = (mVisibleSize.width * (mZoomScale - 1.0)).toInt()
        }

        mTopOffset = (topOffsetChange * indexToAbsoluteCoordinate).toInt()

        var newFullHeight = maxOf(
            2 * mVisibleSize.height + mTopOffset,
            mMaxYOfBgAndFgImages + mVisibleSize.height
        )
        getMainThreadHandler().post {
            adjustSize(
                mScrollLayout,
                (mVisibleSize.width * mZoomScale).toInt(),
                (newFullHeight * mZoomScale).toInt()
            )
            adjustSize(
                mBackImageLayout,
                (mVisibleSize.width * mZoomScale).toInt(),
                (newFullHeight * mZoomScale).toInt()
            )
            adjustSize(
                mMainSketchDrawBoard,
                (mVisibleSize.width * mZoomScale).toInt(),
                (newFullHeight * mZoomScale).toInt()
            )
            adjustSize(
                mForegroundImageLayout,
                (mVisibleSize.width * mZoomScale).toInt(),
                (newFullHeight * mZoomScale).toInt()
            )

            // Redraw the background and path images.
            redrawBackgroundLayout(true)
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                mTopOffset,
                true,
                true,
                mZoomedOffsetX,
                mZoomScale
            )
            redrawForegroundLayout(true)
        }
        // Runs after the resize posted above, for the same reason as in internalZoom.
        getMainThreadHandler().postDelayed({
            mScrollBoard.scrollTo(mZoomedOffsetX, (mTopOffset * mZoomScale).toInt())
            repositionTemporalDrawing(mZoomedOffsetX, (mTopOffset * mZoomScale).toInt())
        }, 1)
    }

    /**
     * @return page number, starting from 1.
     */
    fun getCurrentPageNum(): Int {
        return mPageSet.getPageOrder(mCurPageKey) + 1
    }

    /**
     * @param prev is true to turn to the previous page.
     */
    fun zoomViewingTurnPage(prev: Boolean) {
        // Returns null at the first or last page allowed by mInitPageBoundInZoomView; the current
        // page is then kept, but status is still reported.
        var newPageKey = mPageSet.getNextPageKey(mCurPageKey, prev, mInitPageBoundInZoomView)
        if (newPageKey == null) {
            Logger.d(
                "We didn't turn page since we reach the boundary. mCurPageKey=" + mCurPageKey +
                        " mInitPageBoundInZoomView=" + mInitPageBoundInZoomView
            )
        } else {
            mCurPageKey = newPageKey
            // A new page starts at the initial zoom at the top left.
            mZoomScale = mInitZoomScaleInZoomView
            mTopOffset = 0
            mZoomedOffsetX = 0
            mHoldingLayout.snapshotAndMove(!prev)
            // A zero move applies the reset offsets and resizes and redraws the new page.
            internalMoveWithinPage(0, 0)
        }
        mLiveClassCallback.onDrawStatusReport(
            CLiveClassDrawStatusReport(
                12,
                "",
                mPageSet.getPageOrder(mCurPageKey)
            )
        )
        mLiveClassCallback.onDrawStatusReport(
            CLiveClassDrawStatusReport(
                13,
                "",
                0
            )
        )
    }
}
