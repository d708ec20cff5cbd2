package com.dalvator.agencystudent.features.liveclass.draw.views

import android.graphics.RectF
import android.util.Size
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawCircle
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionLine
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionMoveUpDown
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSave
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSelectMaterial
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionTurnPage
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.model.SCNotificationType
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCircle
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathLine
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF
import com.dalvator.common.utils.Logger
import java.util.ArrayList

class CDrawManager {

    private lateinit var mVisibleSize: Size
    lateinit var mDataSource: SCDrawDataSourceInterface
    var mPageNum: Int = 0

    var mMaterialID: Long = 0

    private val mMaxNumberOfScreen = 0
    private var mZoomScale: Float = 1f
    private var mZoomedOffsetX = 0
    private var mArrayOfPathsNotYetCommitted: ArrayList<SCPath> = ArrayList()
    private val arrayOfEraserNotCommit: ArrayList<SCPath> = ArrayList()
    private var mPageSet: DrawingPageSet = DrawingPageSet()
    var mTopOffset = 0
    private var mCurPageKey: String = ""
    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private lateinit var mTemporalSketchDrawBoard: CDrawTemporalView
    private lateinit var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback
    private var mBrushOption: SCBrushOpt = SCBrushOpt()
    private var mNeedVisibleSize: Size = Size(0, 0)

    private fun internalDrawTurnPage(drawTurnPage: SCDrawingActionTurnPage) {
        // A page turn on another material switches material first, so that mMaterialID below
        // belongs to the target page.
        if(drawTurnPage.mMaterialID != mMaterialID){
            val drawSelectMaterial:SCDrawingActionSelectMaterial = SCDrawingActionSelectMaterial()
            drawSelectMaterial.mMaterialID = drawTurnPage.mMaterialID
            drawSelectMaterial.mOriginatorUserID = drawTurnPage.mOriginatorUserID
            this.internalSelectMaterial(drawSelectMaterial)
        }
        // The action is rewritten to carry the old page number before it is relayed, so that
        // receivers and the direction check below see both the source and the target page.
        drawTurnPage.mPageNum = mPageNum
        mPageNum                       = drawTurnPage.mToPresentingPageNum
        mTopOffset                     = 0
        mZoomScale                     = 1F
        mZoomedOffsetX                 = 0

        mDataSource.relayDrawAction(drawTurnPage)
        // A snapshot is taken only when the page really changes. The boolean is true when moving
        // to a higher page number.
        if (drawTurnPage.mPageNum != drawTurnPage.mToPresentingPageNum) {
            mDataSource.snapshotAndMoveOut(drawTurnPage.mPageNum < drawTurnPage.mToPresentingPageNum)
        }
        // The page key is the material id and the page number joined by "_", for example "12_3".
        mCurPageKey    = mMaterialID.toString()+"_"+mPageNum.toString()
        mDataSource.changeDataToIndex(mPageNum)
        mLiveClassCallback.onPageChanged(mCurPageKey,mPageSet.current().getIndicatorText())
        adjustScrollContents()

        redrawBackgroundLayout(true)
        redrawForegroundLayout(true)
        // The clean button is enabled when there is more than one background element or at least
        // one drawing path.
        mDataSource.enableCleanPageButton(if (mDataSource.reservoirBackgroundElements().size>1) true else mDataSource.reservoirDrawingPaths().size> 0)
        // a new page always starts with the normal line brush instead of the eraser
        if (mBrushOption.isEraser) {
            mBrushOption.mode = SCBrushMode.LINE
            mBrushOption.color = SCBrushColor.getSCBrushColor0()
            mBrushOption.width = SCBrushWidthType.BRUSH_WIDTH_NORMAL
        }
        // An absolute, non-delta move is sent so that the new page scrolls to its last stored
        // offset.
        val drawMoveUpDown: SCDrawingActionMoveUpDown = SCDrawingActionMoveUpDown()
        drawMoveUpDown.setMMaterialID(mMaterialID)
        drawMoveUpDown.setMPageNum(mPageNum)
        drawMoveUpDown.setMTopOffset(mDataSource.lastDrawingOffset())
        drawMoveUpDown.setMIsDeltaMode(false)
        drawMoveUpDown.setMDrawingWidth(mVisibleSize.width)
        drawMoveUpDown.setMDrawingHeight(mVisibleSize.height)
        drawMoveUpDown.setMOriginatorUserID(drawTurnPage.mOriginatorUserID)

        this.internalDrawUpDown(drawMoveUpDown)
        val drawSave: SCDrawingActionSave = SCDrawingActionSave()
        drawSave.setMMaterialID(mMaterialID)
        drawSave.setMPageNum(mPageNum)
        drawSave.setMDrawPathID(0)
        drawSave.setMOriginatorUserID(drawTurnPage.mOriginatorUserID)
        // A save with path id 0 commits whatever is still pending on the new page.
        this.internalDrawSave(drawSave, true)

        mDataSource.onTurnPageWithCheckStudentIsWriting(false) { }
    }

    private fun internalStoreReserveDrawLine(drawLine: SCDrawingActionLine) {
        val ratio: Double
        // The ratio maps the sender's drawing width onto the local visible width. mDrawingWidth of
        // zero makes it infinite.
        ratio          = mVisibleSize.width * 1.0 / drawLine.mDrawingWidth

        if (drawLine.getMBrushOpt().isCalligraphic) {
            val points = ArrayList<SCPointWF>()
            var index  = 0

            for ( coppy in drawLine.getMDrawingPoints()) {
                // Here points starts empty, so this check never skips anything and every point is
                // kept.
                if (index == 0 && points.size > 0) { // skip the first point when points are already present
                    ++index
                    continue
                }
                val pW = SCPointWF((ratio * coppy.getX()).toFloat(), (ratio * coppy.getY()).toFloat())
                pW.setMode(coppy.getMode())
                pW.setCid(coppy.getCid())
                pW.setForce(coppy.getForce())
                pW.setCreateTime(coppy.getCreateTime())
                pW.setVisibleWidth(mNeedVisibleSize.getWidth())
                pW.setVisibleHeight(mNeedVisibleSize.getHeight())
                points.add(pW)
                ++index

            }
            // Calligraphic strokes are stored directly and do not merge with any uncommitted path.
            val calligraphy = SCPathCalligraphy(drawLine.getMBrushOpt(), drawLine.getMDrawPathID(), 0, -1, 0, 0)
            calligraphy.initPath(points)
            mPageSet.getPage(drawLine.getPageKey())
                .mArrayOfPaths.add(calligraphy)
        } else {
            var arrayOfNotYetCommitted = mArrayOfPathsNotYetCommitted
            if (drawLine.getMBrushOpt().isEraser) {
                arrayOfNotYetCommitted = arrayOfEraserNotCommit
            }
            //find the latest uncommitted path with the same id, carry over its origin points and delete it from arrayOfNotYetCommitted
            val points = ArrayList<SCPointWF>()
            // Walks backward so that the newest uncommitted path with this id is the one matched.
            // The loop stops after the first match, so older duplicates stay in the list.
            val it: MutableListIterator<*> =
                arrayOfNotYetCommitted.listIterator(arrayOfNotYetCommitted.size)
            while (it.hasPrevious()) {
                val tempPath = it.previous() as SCPath
                if (tempPath.getPathId()
                        .equals(drawLine.getMDrawPathID()) && tempPath is SCPathLine
                ) {
                    // The matched path's origin points are copied as they are, without the ratio,
                    // because they are already in local coordinates.
                    for (pointWF in (tempPath as SCPathLine).getMOriginPath()) {
                        val pW: SCPointWF
                        if (drawLine.getMBrushOpt().isEraser) {
                            pW = SCPointWF(
                                pointWF.getX(),
                                pointWF.getY(),
                                visibleW = pointWF.getVisibleWidth(),
                                visibleH = pointWF.getVisibleHeight()
                            )
                        } else {
                            pW = SCPointWF(
                                pointWF.getX(),
                                pointWF.getY(),
                                visibleW = pointWF.getVisibleWidth(),
                                visibleH = pointWF.getVisibleHeight()
                            )
                        }
                        points.add(pW)
                    }
                    // The matched path is removed so that its points are stored only once, inside
                    // the new committed path.
                    arrayOfNotYetCommitted.remove(tempPath)
                    break

                }
            }

            var index  = 0
            for ( one in drawLine.getMDrawingPoints()) {
                // The first incoming point repeats the last carried-over point, so it is dropped
                // whenever origin points were carried over.
                if (index == 0 && points.size > 0) { // skip the first point when origin points were carried over
                    ++index
                    continue
                }
                val pW = SCPointWF((ratio * one.getX()).toFloat(), (ratio * one.getY()).toFloat())
                pW.setMode(one.getMode())
                pW.setForce(one.getForce())
                pW.setCreateTime(one.getCreateTime())
                pW.setVisibleWidth(mNeedVisibleSize.getWidth())
                pW.setVisibleHeight(mNeedVisibleSize.getHeight())
                // When mLineSource is 1, the point is rescaled against mNeedVisibleSize instead of
                // mVisibleSize, which overrides the x and y set above.
                if ((drawLine.mLineSource == 1)) {
                    val ratio2 = mNeedVisibleSize.getWidth() * 1.0 / drawLine.mDrawingWidth
                    pW.setX((ratio2 * one.getX()).toFloat())
                    pW.setY((ratio2 * one.getY()).toFloat())
                }
                points.add(pW)
                ++index

            }
            val path = SCPathLine(
                drawLine.getMBrushOpt(),
                drawLine.getMDrawPathID(),
                0,
                0,
                0,
                drawLine.mIsStraight,
                0,
                0,
                drawLine.mToFill
            )

            path.initPath(points)

            mPageSet.getPage(drawLine.getPageKey())
                .mArrayOfPaths.add(path)
        }
    }


    private fun internalStoreReserveDrawCircle(drawCircle: SCDrawActionDrawCircle) {
        // Scales the sender's coordinates into this view's width. A 1000-wide sender shown on a
        // 500-wide view gives a ratio of 0.5, so a centre at (200,100) with radius 50 maps to the
        // rect (75,25,125,75).
        val ratio          = mVisibleSize.getWidth() * 1.0 / drawCircle.getMDrawingWidth()

        val left = ratio.toFloat() * (drawCircle.getMCenterX() - drawCircle.getMRadius())
        val top = ratio.toFloat() * (drawCircle.getMCenterY() - drawCircle.getMRadius())
        val right = ratio.toFloat() * (drawCircle.getMCenterX() + drawCircle.getMRadius())
        val bottom = ratio.toFloat() * (drawCircle.getMCenterY() + drawCircle.getMRadius())
        val circleRectF = RectF(left, top, right, bottom)
        // angles arrive as radians * 10000 and are turned into degrees for the path
        val endRadian =
            (if (drawCircle.getMEndAngle() == (10000f * Math.PI * 2).toInt()) -1 * drawCircle.getMEndAngle().toFloat() else (if (drawCircle.getMEndAngle()
                    .toFloat() > 0
            ) drawCircle.getMEndAngle()
                .toFloat() - (10000f * Math.PI * 2).toFloat() else drawCircle.getMEndAngle()
                .toFloat()))
        val startRadian = (if (drawCircle.getMStartingAngle()
                .toFloat() > 0
        ) drawCircle.getMStartingAngle()
            .toFloat() - (10000f * Math.PI * 2).toFloat() else drawCircle.getMStartingAngle()
            .toFloat())
        // Converts the scaled radians to degrees. For example, a start of -31415 gives about -180
        // degrees.
        val startAngle = (startRadian / 10000f * 180f / Math.PI).toFloat()
        // The sweep is taken as endRadian - startRadian, and a full turn is subtracted when start
        // < end, so the sweep is never positive. For example, start -31415 and end -15707 give
        // about -270 degrees.
        val endAngle = ((if (startRadian < endRadian) endRadian - startRadian - (10000f * Math.PI * 2).toFloat() else endRadian - startRadian) / 10000f * 180f / Math.PI).toFloat()
        val circle = SCPathCircle(
                drawCircle.getMBrushOpt(), drawCircle.getMDrawPathID(),
                circleRectF, startAngle, endAngle, false, drawCircle.getMFillOption()
        )
            circle.setCurVisibleSize(mNeedVisibleSize)

        val pathForCid =
            mPageSet.getPage(drawCircle.getPageKey())
        pathForCid.mArrayOfPaths.add(circle)
    }

    private fun internalDrawUpDown(drawMoveUpDown: SCDrawingActionMoveUpDown) {
        //need to check if materialID and PageNum is different from mMaterialID and mPageNum
        if (drawMoveUpDown.mLineSource == 0) {
            adjustMaterialOrPage(drawMoveUpDown)
        }
        // Pending strokes are committed before the scroll, so they are not drawn at a stale
        // offset.
        if (mArrayOfPathsNotYetCommitted.size > 0) {
            val drawSave = SCDrawingActionSave()
            drawSave.setMMaterialID( mMaterialID)
            drawSave.setMPageNum( mPageNum)
            drawSave.setMDrawPathID( 0.toLong())
            drawSave.mOriginatorUserID = drawMoveUpDown.mOriginatorUserID
            Logger.d("LiveBroadcast: 1-uncommited path count " + mArrayOfPathsNotYetCommitted.size)
            this.internalDrawSave(drawSave, false)
            Logger.d("LiveBroadcast: 2-uncommited path count " + mArrayOfPathsNotYetCommitted.size)
        }
        // A width below 1 would make deltaRatio infinite or negative, so the offset state is left
        // unchanged.
        if (drawMoveUpDown.mDrawingWidth < 1) {
            return
        }
        val deltaRatio = mVisibleSize.getWidth() * 1.0 / drawMoveUpDown.mDrawingWidth
        if (drawMoveUpDown.mIsDeltaMode) {
            var newTopOffset = (mTopOffset + drawMoveUpDown.mDeltaOffsetY * deltaRatio).toInt()
            // mMaxNumberOfScreen is 0, so upperLimit is -visibleHeight/zoom. Any positive offset
            // is then clamped to that value and raises the warning.
            val upperLimit = (Math.max(getMaxSingleHeightOfBackgroundImage(), mVisibleSize.height) * mMaxNumberOfScreen * mZoomScale - mVisibleSize.height) / mZoomScale
            if (newTopOffset < 0) newTopOffset = 0 else if (newTopOffset > upperLimit) {
                mDataSource.notificationFromDrawing(
                    "//give a warning  789",
                    SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                    2000L
                )
                newTopOffset = upperLimit.toInt()
            }
            // The clamped local offset is converted back into the sender's units before the action
            // is relayed.
            drawMoveUpDown.mTopOffset = (newTopOffset / deltaRatio).toInt()
            drawMoveUpDown.setMTotalSum(drawMoveUpDown.mTopOffset)
            mZoomedOffsetX += (drawMoveUpDown.mDeltaOffsetX * deltaRatio * mZoomScale).toInt()

            if (mZoomedOffsetX < 0) mZoomedOffsetX = 0
            // The horizontal offset is limited to the extra width that zooming adds. At zoom 1 it
            // is always 0.
            if (mZoomedOffsetX > mVisibleSize.width * (mZoomScale - 1.0)) {
                mZoomedOffsetX = (mVisibleSize.width * (mZoomScale - 1.0)).toInt()
            }
        }
        // Delta fields are cleared so that receivers apply the action as an absolute offset and do
        // not add the delta again.
        drawMoveUpDown.mIsDeltaMode = false
        drawMoveUpDown.mDeltaOffsetX = 0
        drawMoveUpDown.mDeltaOffsetY = 0

        mDataSource.relayDrawAction(drawMoveUpDown)
        // mTopOffset is stored in local units: the relayed offset multiplied by the width ratio.
        mTopOffset = (drawMoveUpDown.mTopOffset * deltaRatio).toInt()
        mDataSource.updateLastDrawingOffset(mTopOffset)
        mDataSource.updateLastDrawingVisibleSize(mVisibleSize)
        mArrayOfPathsNotYetCommitted.clear()

        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset,
            false,
            false,
            mZoomedOffsetX,
            mZoomScale
        )

        // The scroll position uses mNeedVisibleSize, so it converts from local drawing units into
        // the scroll view's width.
        val scrollTopOffset =
            (mNeedVisibleSize.getWidth().toFloat() / mVisibleSize.getWidth() * mTopOffset).toFloat()
        // The scroll and the repositioning are posted to the main thread, because views may only
        // be touched there.
        getMainThreadHandler().post {
            mScrollBoard.scrollTo(
                mZoomedOffsetX,
                (scrollTopOffset * mZoomScale).toInt()
            )
            repositionTemporalDrawing(mZoomedOffsetX,(scrollTopOffset * mZoomScale).toInt())
        }

    }
}
