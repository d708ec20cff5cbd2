package com.dalvator.agencystudent.features.liveclass.draw.views

import android.graphics.RectF
import android.util.Size
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawImage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawText
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionEraseBlackBoard
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionCleanPage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionMoveUpDown
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSave
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingElement
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingTextElement
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathImage
import com.dalvator.common.utils.Logger

class CDrawManager {

    private lateinit var mVisibleSize: Size //可视区域的size
    private var mMaterialID: Long = 0
    private var mPageNum: Int = 0

   private var mTopOffset: Int = 0


    private var mZoomedOffsetX: Int = 0
    private var mZoomScale: Float = 1f

    /**
     * Converts the local scroll offset into the coordinate space of mNeedVisibleSize. For example,
     * an offset of 300 with a needed height of 1000 and a visible height of 2000 gives 150. The
     * lambda is read on each call, so it always uses the current offset and sizes.
     */
    private val curSendTopOffset: () -> Int = {
        (mTopOffset * 1.0 * mNeedVisibleSize.height / mVisibleSize.height).toInt()
    }

    lateinit var mDataSource: SCDrawDataSourceInterface
    private lateinit var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback
    private var mArrayOfPathsNotYetCommitted: ArrayList<SCPath> = ArrayList() //需要展示的各种元素
    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private lateinit var mTemporalSketchDrawBoard: CDrawTemporalView
    private lateinit var mTemporalLayout: CDrawTemporalLayout
    private var mNeedVisibleSize: Size = Size(0, 0)

    private fun internalPullDownBlackBoard(actionPull: SCDrawActionEraseBlackBoard) {
        Logger.d("[Develop] internalPullDownBlackBoard")
        // The action is relayed before the local blackboard is removed.
        mDataSource.relayDrawAction(actionPull)
        mTemporalLayout.removeBlackboard()
    }

    private fun internalCleanPage(drawCleanPage: SCDrawingActionCleanPage) {
        mDataSource.relayDrawAction(drawCleanPage)

        // The uncommitted temporal paths and the stored paths are both cleared, and each board is
        // redrawn from the now-empty lists to wipe what is shown.
        mArrayOfPathsNotYetCommitted.clear()
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

        mDataSource.reservoirDrawingPaths().clear()
        mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, true, true, mZoomedOffsetX, mZoomScale)

        // With one background element or none there is nothing to trim. With more, only the first
        // element of type 0 is kept, resized to the current visible area, and every other
        // background element is dropped. If no type-0 element exists, the list ends up empty.
        if (mDataSource.reservoirBackgroundElements().size > 1) {
            var backgroundElement: SCDrawingElement? = null
            for (element in mDataSource.reservoirBackgroundElements()) {
                if (element.mElementType == 0) {
                    element.mVisibleWidth = mVisibleSize.width
                    element.mVisibleHeight =  mVisibleSize.height

                    backgroundElement = element
                    break
                }
            }

            mDataSource.reservoirBackgroundElements().clear()

            backgroundElement?.let {
                mDataSource.reservoirBackgroundElements().add(it)
            }
        }

        redrawBackgroundLayout(true)

        // Remove every foreground element of type 100, restarting the scan after each removal
        if (mDataSource.reservoirForegroundElements().size > 0) {
            // Removing while iterating ends the for-loop at once, so each pass removes at most one
            // type-100 element and the scan starts over until a full pass finds none. Removing
            // inside the loop without the break would risk a ConcurrentModificationException.
            while (true) {
                var foundAsr = false
                for (element in mDataSource.reservoirForegroundElements()) {
                    if (element.mElementType == 100) {
                        foundAsr = true
                        mDataSource.reservoirForegroundElements().remove(element)
                        break
                    }
                }
                if(!foundAsr){
                    break
                }
            }
        }


        redrawForegroundLayout(true)

        mDataSource.enableCleanPageButton(false)

        // Clearing the page ends with a save for path id 0 on the current material and page. The
        // save is attributed to the user who asked for the clear.
        val drawSave = SCDrawingActionSave()
        drawSave.mMaterialID = mMaterialID
        drawSave.mPageNum = mPageNum
        drawSave.mDrawPathID = 0
        drawSave.mOriginatorUserID = drawCleanPage.mOriginatorUserID

        internalDrawSave(drawSave, false)
    }


    private fun internalDrawImage(drawImage: SCDrawActionDrawImage) {
        // The material or page is adjusted before anything is measured or relayed, so the later
        // steps act on the page this image targets.
        adjustMaterialOrPage(drawImage)

        // A drawing width of 0 or 1 is rejected here, before it becomes the divisor of factor.
        if (drawImage.mDrawingWidth <= 1) {
            return
        }
        // Incoming coordinates are in the sender's drawing width and are scaled to the local
        // visible width. For example, a visible width of 1080 and a drawing width of 540 give a
        // factor of 2.0.
        val factor = mVisibleSize.width * 1.0 / drawImage.mDrawingWidth
        if (drawImage.mNeedScrollPage) {
            val factorOffset = drawImage.mTopOffset * factor
            // A scroll is issued only when the sender's scaled offset differs from ours by more
            // than one pixel, which keeps rounding noise from causing scrolls.
            if (Math.abs(factorOffset - mTopOffset) > 1.0) {
                val drawUpDown = SCDrawingActionMoveUpDown()

                drawUpDown.mMaterialID = drawImage.mMaterialID
                drawUpDown.mPageNum = drawImage.mPageNum
                drawUpDown.mTopOffset = drawImage.mTopOffset
                drawUpDown.mIsDeltaMode = false
                drawUpDown.mDrawingWidth = drawImage.mDrawingWidth
                drawUpDown.mDrawingHeight = drawImage.mDrawingHeight
                drawUpDown.mOriginatorUserID = drawImage.mOriginatorUserID

                internalDrawUpDown(drawUpDown)
            }
        }


        when (drawImage.mImageLayerIndex) {
            0 -> {
                mDataSource.relayDrawAction(drawImage)

                val displayName: String
                if (drawImage.mTitleText.isNotEmpty()) {
                    displayName = drawImage.mTitleText
                } else {
                    // An image without a title is labelled "图片" when the teacher created it, and
                    // otherwise with the creator's user name.
                    displayName = if (mLiveClassCallback.isTeacher(drawImage.mCreatorUserID.toString())) {
                        "图片"
                    } else {
                        mLiveClassCallback.getUserName(drawImage.mCreatorUserID.toString())
                    }
                }

                val drawingElement = SCDrawingElement(drawImage.mDrawPathID)
                drawingElement.mElementType = 1
                drawingElement.mTopLeftX = (drawImage.mTopLeftX * factor).toInt()
                drawingElement.mTopLeftY = ((drawImage.mTopLeftY + drawImage.mTopOffset) * factor).toInt()
                drawingElement.mWidth = mVisibleSize.width
                // The background image is stretched to the full visible width and its height
                // follows the image's aspect ratio. This uses integer arithmetic, so a zero image
                // width would throw.
                drawingElement.mHeight = (drawImage.mImageHeight * mVisibleSize.width / drawImage.mImageWidth)
                drawingElement.mFileUrl = drawImage.mImageUrlPath
                drawingElement.mTitleText = displayName
                drawingElement.mNameTagHeight = (drawImage.mNameTagHeight * factor).toInt()
                drawingElement.mVisibleHeight =  mVisibleSize.height
                drawingElement.mVisibleWidth = mVisibleSize.width

                mDataSource.reservoirBackgroundElements().add(drawingElement)

                redrawBackgroundLayout(false)
            }
            1 -> {
                // Before the action is relayed, it is rewritten into this client's space at four
                // times the needed visible size and top offset. This happens after factor has
                // already been computed from the original drawing width.
                drawImage.mDrawingWidth = mNeedVisibleSize.width * 4
                drawImage.mDrawingHeight = mNeedVisibleSize.height * 4
                drawImage.mTopOffset = curSendTopOffset() * 4

                mDataSource.relayDrawAction(drawImage)

                // Only the first uncommitted image path with the same id is replaced, so updating
                // an image does not duplicate it on the temporal board.
                for (path in mArrayOfPathsNotYetCommitted) {
                    if (path.pathId == drawImage.mDrawPathID && path is SCPathImage) {
                        mArrayOfPathsNotYetCommitted.remove(path)
                        break
                    }
                }

                val floatFactor = factor.toFloat()
                val boundsRect = RectF(
                        drawImage.mTopLeftX * floatFactor, drawImage.mTopLeftY * floatFactor,
                        (drawImage.mTopLeftX + drawImage.mImageWidth) * floatFactor, (drawImage.mTopLeftY + drawImage.mImageHeight) * floatFactor)

                val path = SCPathImage(SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL),
                        drawImage.mDrawPathID, boundsRect, drawImage.mImageCode,(drawImage.mRadian * 1.0 / 10000).toFloat(), drawImage.mImageUrlPath)
                path.curVisibleSize = mNeedVisibleSize


                mArrayOfPathsNotYetCommitted.add(path)

                mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)
            }
            2 -> {
                mDataSource.relayDrawAction(drawImage)

                // Any existing foreground element with this path id is dropped first, so the
                // redraw replaces it rather than stacking a copy.
                for (element in mDataSource.reservoirForegroundElements()) {
                    if (element.mTag == drawImage.mDrawPathID) {
                        mDataSource.reservoirForegroundElements().remove(element)
                        break
                    }
                }

                val drawingElement = SCDrawingElement(drawImage.mDrawPathID)
                drawingElement.mElementType = 1
                drawingElement.mTopLeftX = (drawImage.mTopLeftX * factor).toInt()
                drawingElement.mTopLeftY = ((drawImage.mTopLeftY + drawImage.mTopOffset) * factor).toInt()
                drawingElement.mWidth = (drawImage.mImageWidth * factor).toInt()
                drawingElement.mHeight = (drawImage.mImageHeight * factor).toInt()
                drawingElement.mImageID = drawImage.mImageCode
                drawingElement.mExitable = false
                drawingElement.mExpandable = false
                drawingElement.mVisibleWidth = mVisibleSize.width
                drawingElement.mVisibleHeight = mVisibleSize.height

                mDataSource.reservoirForegroundElements().add(drawingElement)

                redrawForegroundLayout(false)
            }
        }
    }

    private fun internalDrawText(drawText: SCDrawActionDrawText) {
        // The material or page is adjusted before the width check and offset comparison that
        // follow.
        adjustMaterialOrPage(drawText)

        if (drawText.mDrawingWidth <= 1) {
            return
        }
        val factor = mVisibleSize.width * 1.0 / drawText.mDrawingWidth
        val factorOffset = drawText.mTopOffset * factor
        // Unlike images, text always follows the sender's scroll. There is no mNeedScrollPage
        // check here.
        if (Math.abs(factorOffset - mTopOffset) > 1.0) {
            val drawUpDown = SCDrawingActionMoveUpDown()

            drawUpDown.mMaterialID = drawText.mMaterialID
            drawUpDown.mPageNum = drawText.mPageNum
            drawUpDown.mTopOffset = drawText.mTopOffset
            drawUpDown.mIsDeltaMode = false
            drawUpDown.mDrawingWidth = drawText.mDrawingWidth
            drawUpDown.mDrawingHeight = drawText.mDrawingHeight
            drawUpDown.mOriginatorUserID = drawText.mOriginatorUserID

            internalDrawUpDown(drawUpDown)
        }

        // The text action is relayed only after any scroll, so it lands on the scrolled page.
        mDataSource.relayDrawAction(drawText)

        val textElement = SCDrawingTextElement()
        textElement.mXPos = (drawText.mXPos * factor).toInt()
        textElement.mYPos = (drawText.mYPos * factor).toInt()
        textElement.mInputWidth = (drawText.mInputWidth * factor).toInt()
        textElement.mInputHeight = (drawText.mInputHeight * factor).toInt()
        textElement.mLineHeight = (drawText.mLineHeight * factor).toInt()
        textElement.mTemp = drawText.mTemp
        textElement.mCurrentText = drawText.mCurrentText
        textElement.mTextColor = drawText.mTextColor
        textElement.mFontFamily = drawText.mFontFamily
        textElement.mVisibleWidth = mVisibleSize.width
        textElement.mVisibleHeight = mVisibleSize.height

        mTemporalLayout.showOrUpdateTypingText(textElement)
    }

}
