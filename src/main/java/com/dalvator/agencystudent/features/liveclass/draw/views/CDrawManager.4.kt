package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.RectF
import android.util.Size
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawCircle
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionLine
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionMoveUpDown
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionRestore
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSave
import com.dalvator.agencystudent.features.liveclass.draw.action.SCPathLineChalkContent
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.manager.SCDrawSaveRestoreManager
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCircle
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathImage
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathLine
import com.dalvator.common.utils.Logger

class CDrawManager(private var iContext: Context, sDrawDataSource: SCDrawDataSourceInterface, needSize: Size, visibleSize:Size) {

    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private lateinit var mTemporalSketchDrawBoard: CDrawTemporalView
    lateinit var mDataSource: SCDrawDataSourceInterface
    private var mSaveRestoreManager = SCDrawSaveRestoreManager()

    private lateinit var mNeedVisibleSize: Size
    private lateinit var mVisibleSize: Size

    private var mTopOffset: Int = 0
    private var mMaterialID: Long = 0
    private var mPageNum: Int = 0
    private var mZoomedOffsetX: Int = 0
    private var mZoomScale: Float = 0f

    private lateinit var mArrayOfPathsNotYetCommitted: ArrayList<SCPath>
    private lateinit var curSendTopOffset: (() -> Int)
    private lateinit var arrayOfEraserNotCommit: ArrayList<SCPath>


    private fun internalDrawLine(drawingActionLine: SCDrawingActionLine) {
        if (drawingActionLine.mLineSource == 0) {
            adjustMaterialOrPage(drawingActionLine)
        }
        // A drawing width of 0 or 1 would give no usable scale, since dividing by 0 would be
        // infinite, so such lines are dropped.
        if (drawingActionLine.mDrawingWidth <= 1) {
            return
        }
        // This maps sender coordinates onto the local width. A visible width of 400 with a drawing
        // width of 1600 gives 0.25, which matches the times-four sizes this class sends out.
        val customScale = (mVisibleSize.width * 1.0 / drawingActionLine.mDrawingWidth)
        // If the sender's scroll offset, scaled to local pixels, differs by more than one pixel,
        // the board is moved to it first. This is an absolute move, not a delta, so later
        // coordinates line up.
        if (Math.abs(drawingActionLine.mTopOffset * customScale - mTopOffset) > 1) {

            val drawUpDown = SCDrawingActionMoveUpDown()

            drawUpDown.mMaterialID = drawingActionLine.mMaterialID
            drawUpDown.mPageNum = drawingActionLine.mPageNum
            drawUpDown.mTopOffset = drawingActionLine.mTopOffset
            drawUpDown.mIsDeltaMode = false
            drawUpDown.mDrawingWidth = drawingActionLine.mDrawingWidth
            drawUpDown.mDrawingHeight = drawingActionLine.mDrawingHeight
            drawUpDown.mOriginatorUserID = drawingActionLine.mOriginatorUserID
            drawUpDown.mLineSource = drawingActionLine.mLineSource
            internalDrawUpDown(drawUpDown)
        }
        if (drawingActionLine.mBrushOpt.isCalligraphic()) {
            drawCalligraphicPath(drawingActionLine, customScale)
        } else {
            drawLinePath(drawingActionLine, customScale)
        }
    }

    private fun internalDrawCircle(drawCircle: SCDrawActionDrawCircle) {
        adjustMaterialOrPage(drawCircle)
        // This has the same width guard as lines, but here the material or page is always adjusted
        // first, whatever the source.
        if (drawCircle.mDrawingWidth <= 1) {
            return
        }
        val customScale = (mVisibleSize.width * 1.0 / drawCircle.mDrawingWidth)
        if (Math.abs(drawCircle.mTopOffset * customScale - mTopOffset) > 1) {
            val drawUpDown = SCDrawingActionMoveUpDown()
            drawUpDown.mMaterialID = drawCircle.mMaterialID
            drawUpDown.mPageNum = drawCircle.mPageNum
            drawUpDown.mTopOffset = drawCircle.mTopOffset
            drawUpDown.mIsDeltaMode = false
            drawUpDown.mDrawingWidth = drawCircle.mDrawingWidth
            drawUpDown.mDrawingHeight = drawCircle.mDrawingHeight
            drawUpDown.mOriginatorUserID = drawCircle.mOriginatorUserID
            internalDrawUpDown(drawUpDown)
        }
        if (drawCircle.mSendData) {
            val circleAction = drawCircle.copy()
            // Relayed circles carry sizes and offsets at four times the local visible size. Both
            // the top offset and the total sum are set to that same scaled offset.
            circleAction.mDrawingWidth = mNeedVisibleSize.width * 4
            circleAction.mDrawingHeight = mNeedVisibleSize.height * 4
            circleAction.mTopOffset = curSendTopOffset() * 4
            circleAction.mTotalSum = curSendTopOffset() * 4
            mDataSource.relayDrawAction(circleAction)
        }
        // This drops the earlier preview of the same circle ID, so each update replaces the arc
        // instead of stacking copies. The loop stops right after the removal.
        for (currentPath in mArrayOfPathsNotYetCommitted) {
            if (currentPath.getPathId() == drawCircle.mDrawPathID
                && currentPath is SCPathCircle
            ) {
                mArrayOfPathsNotYetCommitted.remove(currentPath)
                break
            }
        }
        val rect = RectF(
            (drawCircle.mCenterX - drawCircle.mRadius) * customScale.toFloat(),
            (drawCircle.mCenterY - drawCircle.mRadius) * customScale.toFloat(),
            (drawCircle.mCenterX + drawCircle.mRadius) * customScale.toFloat(),
            (drawCircle.mCenterY + drawCircle.mRadius) * customScale.toFloat()
        )
        // Angles arrive as radians scaled by 10000, so a full circle is 2 * PI * 10000
        val endAngle: Float
        // An exact full circle keeps its magnitude as a negative value. Subtracting a full turn
        // would turn it into 0 and collapse the sweep to nothing.
        if (drawCircle.mEndAngle == 62831.853071795864.toInt()) {
            endAngle = drawCircle.mEndAngle * -1f
        } else {
            // Positive end angles are shifted down by one full turn, so every end angle lies in
            // (-full, 0] before the sweep is worked out.
            if (drawCircle.mEndAngle > 0) {
                endAngle =
                    drawCircle.mEndAngle - 62831.853071795864.toFloat()
            } else {
                endAngle = drawCircle.mEndAngle.toFloat()
            }
        }
        val startAngle: Float
        // Start angles are shifted into (-full, 0] the same way as end angles, so the two can be
        // compared directly.
        if (drawCircle.mStartingAngle > 0) {
            startAngle =
                drawCircle.mStartingAngle - 62831.853071795864.toFloat()
        } else {
            startAngle = drawCircle.mStartingAngle.toFloat()
        }
        // The angles are turned from scaled radians into degrees for the arc. With both angles in
        // (-full, 0], the sweep always comes out zero or negative. For example, start 0 and end
        // 31416 shift to 0 and about -31416, giving a sweep of about -180 degrees.
        val fStartAngle = (startAngle / 10000f) * 180f / Math.PI
        val fSweepAngle =
            ((if (startAngle < endAngle) endAngle - startAngle - 62831.853071795864.toFloat() else endAngle - startAngle) / 10000f) * 180f / Math.PI

        var scCircle = SCPathCircle(
            drawCircle.mBrushOpt, drawCircle.mDrawPathID, rect,
            fStartAngle.toFloat(), fSweepAngle.toFloat(), false, drawCircle.mFillOption
        )
        scCircle.curVisibleSize = mNeedVisibleSize

        mArrayOfPathsNotYetCommitted.add(scCircle)
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX, mZoomScale
        )
    }

    private fun internalDrawSave(drawSave: SCDrawingActionSave, redrawOnePage: Boolean) {
        val currentPaths = arrayListOf<SCPath>()
        // A path ID of 0 means every pending path is committed. Any other ID commits only the
        // first matching path.
        if (drawSave.mDrawPathID != 0L) {
            for (currentPath in mArrayOfPathsNotYetCommitted) {
                if (currentPath.getPathId() == drawSave.mDrawPathID) {
                    mArrayOfPathsNotYetCommitted.remove(currentPath)
                    currentPaths.add(currentPath)
                    // Chalk lines hold a separate inner path that must be committed and taken out
                    // of the pending list together with them.
                    if (currentPath is SCPathLineChalkContent) {
                        currentPaths.add(currentPath.getInnerContent())
                        mArrayOfPathsNotYetCommitted.remove(currentPath.getInnerContent())
                    }
                    break
                }
            }
        } else {
            for (currentPath in mArrayOfPathsNotYetCommitted) {
                currentPaths.add(currentPath)
            }
            mArrayOfPathsNotYetCommitted.clear()
        }
        // The temporal board is redrawn with what is left, so committed paths stop showing as
        // previews.
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX, mZoomScale
        )
        showEraserOrPointer(false, null, null, null, null, null)
        // Committed paths are rescaled to the visible size and shifted down by the current top
        // offset, so they sit in page coordinates. Types not listed here are skipped.
        for (curNewPath in currentPaths) {
            var newPath: SCPath? = null
            if (curNewPath is SCPathCalligraphy) {
                newPath = curNewPath.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            } else if (curNewPath is SCPathLine) {
                newPath = curNewPath.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            } else if (curNewPath is SCPathCircle) {
                newPath = curNewPath.newCircleNeedSize(mVisibleSize).newCircleOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            } else if (curNewPath is SCPathImage) {
                newPath = curNewPath.newImageWithNeedSize(mVisibleSize).newImageOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            }
            if (newPath != null) {
                // New paths are marked dirty before joining the reservoir. Eraser paths below are
                // not marked.
                newPath.isDirtyFlag = true
                mDataSource.reservoirDrawingPaths().add(newPath)
            }
        }
        // Pending eraser lines are committed with every save, whatever the save's path ID, and
        // then cleared.
        for (curNewPath in arrayOfEraserNotCommit) {
            var newPath: SCPath? = null
            if (curNewPath is SCPathLine) {
                newPath = curNewPath.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            }
            if (newPath != null) {
                mDataSource.reservoirDrawingPaths().add(newPath)
            }
        }
        arrayOfEraserNotCommit.clear()
        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset, redrawOnePage, true, mZoomedOffsetX, mZoomScale
        )
        adjustScrollContents()
        val pathPictures = mDataSource.reservoirDrawingPaths()
        // The snapshot is taken after the reservoir holds the new paths, so a later restore to
        // this index brings them back.
        mSaveRestoreManager.addSavedContents(
            pathPictures, mDataSource.reservoirBackgroundElements(),
            drawSave.mDrawingIndex, drawSave.mMaterialID, drawSave.mPageNum, mTopOffset
        )
        mDataSource.relayDrawAction(drawSave)
        // This runs after the snapshot is added, so the buttons reflect the newest saved image.
        recalculateBackForward()
    }

    private fun recalculateBackForward() {
        val currentImage = mSaveRestoreManager.currentSavedImage
        // With no saved image, both back and forward are disabled.
        if (currentImage == null) {
            mDataSource.changeBackForwardButtons(false, false)
        } else {
            mDataSource.changeBackForwardButtons(
                !currentImage.mIsFirstImage,
                !currentImage.mIsLastImage
            )
        }
    }

    private fun internalDrawRestore(drawRestore: SCDrawingActionRestore) {
        showEraserOrPointer(false, null, null, null, null, null)
        // The index is set and the action relayed before the lookup. Pending previews are cleared
        // even when no image exists for that index.
        mSaveRestoreManager.currentSavedInstructionIndex = drawRestore.mRestoreToIndex
        mDataSource.relayDrawAction(drawRestore)
        val savedImage =
            mSaveRestoreManager.getSavedImageWithInstructionIndex(drawRestore.mRestoreToIndex)
        mArrayOfPathsNotYetCommitted.clear()
        if (savedImage == null) {
            return
        }
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX, mZoomScale
        )
        var hasSet = false
        // This is a cheap check for change: a different count, or a different last path ID. Two
        // empty lists never trigger a redraw.
        if (savedImage.mArrayOfPaths.size != mDataSource.reservoirDrawingPaths().size) {
            hasSet = true
        } else if (savedImage.mArrayOfPaths.size == 0) {
            hasSet = false
        } else {
            // 路径id是否相同
            if (savedImage.mArrayOfPaths.last()
                    .getPathId() != mDataSource.reservoirDrawingPaths().last().getPathId()
            ) {
                hasSet = true
            }
        }
        if (hasSet) {
            // A copy is handed over, so later edits to the reservoir do not change the stored
            // snapshot.
            mDataSource.updateReservoirDrawingPaths(ArrayList(savedImage.mArrayOfPaths))
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                savedImage.mTopOffsetIndex, true, true, mZoomedOffsetX, mZoomScale
            )
        }
        // Background elements are replaced only when the counts differ and the snapshot is not
        // empty. Restoring to an empty background leaves the current one in place.
        if (savedImage.mArrayOfBackgroundElements.size != mDataSource.reservoirBackgroundElements().size) {
            if (!savedImage.mArrayOfBackgroundElements.isEmpty()) {
                Logger.d("[Develop] 这里的bug")
                mDataSource.updateReservoirBackgroundElements(ArrayList(savedImage.mArrayOfBackgroundElements))
                redrawBackgroundLayout(true)
            }
        }
        // 这里阻止下，当前页面的回退需要增加滑动的布局
        if (savedImage.mTopOffsetIndex != mTopOffset) {
            val moveUpOrDown = SCDrawingActionMoveUpDown()
            moveUpOrDown.mMaterialID = mMaterialID
            moveUpOrDown.mPageNum = mPageNum
            moveUpOrDown.mTopOffset = savedImage.mTopOffsetIndex * 4//保存时topoffset 在回退中乘以四才正确
            moveUpOrDown.mIsDeltaMode = false
            // The sizes are sent at four times the visible size, so the scale inside the up/down
            // handling works out to 1/4, which matches the times-four offset.
            moveUpOrDown.mDrawingWidth = mVisibleSize.width * 4
            moveUpOrDown.mDrawingHeight = mVisibleSize.height * 4
            moveUpOrDown.mOriginatorUserID = drawRestore.mOriginatorUserID
            internalDrawUpDown(moveUpOrDown)
        }
    }
}
