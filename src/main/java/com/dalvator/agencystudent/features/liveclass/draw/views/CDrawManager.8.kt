package com.dalvator.agencystudent.features.liveclass.draw.views

import android.graphics.Point
import android.graphics.PointF
import android.util.Size
import com.dalvator.agencystudent.features.liveclass.data.SendSequenceNumber
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionLine
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionMoveUpDown
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSave
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCDrawFacility
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.manager.SCDrawSaveRestoreManager
import com.dalvator.agencystudent.features.liveclass.draw.model.CDrawTouchResponse
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointW
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.beGone
import com.dalvator.common.utils.Logger

class CDrawManager {

    private lateinit var mBackImageLayout: SCDrawBackgroundLayout
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout
    private lateinit var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback
    lateinit var mDataSource: SCDrawDataSourceInterface

    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private lateinit var mTemporalSketchDrawBoard: CDrawTemporalView

    //CG action data pool to be drawn
    private var mArrayOfPendingDrawingActions = ArrayList<SCDrawingAction>()

    //path save recovery management class
    private var mSaveRestoreManager = SCDrawSaveRestoreManager()
    private var mPageNum: Int = 0
    private var mPageSet: DrawingPageSet
    private var mDrawFacility: SCDrawFacility

    private var mNeedReportDrawStatus = false

    private var mUnderlyingViewPageNum = 0
    private var mMaterialID = 0L

    /**
     * mCurPageKey records which material page is currently displayed
     */
    private var mCurPageKey: String = ""

    private var mBrushOption: SCBrushOpt

    private var mEnableTouchDrawing = false

    /**
     * Touch points of the current gesture
     */
    private var mArrayOfTotalPoints = ArrayList<PointF>()

    /**
     * Touch target chosen at touch down: 0 = self drawing, 1 = teacher view, 2 = student view
     */
    private var mDrawMode = 0
    private val mBufferPath = ArrayList<Point>()

    /**
     * The time stamp of touching down, used to detect taps
     */
    private var mTimeStampTouchDown = 0L

    private var mTopOffset = 0
    private lateinit var mVisibleSize: Size

    var mInitPageBoundInZoomView: Int = 0

    private var mZoomedOffsetX: Int = 0

    var mInitZoomScaleInZoomView: Float = 0f

    private var mZoomScale: Float = 0f

    private var mLastX: Int = 0
    private var mLastY: Int = 0

    /**
     * eventType: 0 = down, 1 = move, 2 = up
     */
    fun touchPointAnalysis(xPoint: Float, yPoint: Float, eventType: Int, createTime: Long) {
        var touchResp: CDrawTouchResponse? = null
        when (eventType) {
            0 -> {
                mArrayOfTotalPoints.clear()
                mArrayOfTotalPoints.add(PointF(xPoint, yPoint))
                // The passed createTime is not used. Tap timing relies on the current system time
                // at down and up.
                mTimeStampTouchDown = System.currentTimeMillis()
                mDrawMode = 0
                val x = xPoint.toInt()
                val y = yPoint.toInt()
                // Teacher view is tested before student view. If both views contain the point, the
                // teacher view wins.
                if (mDrawMode == 0) {
                    if (true == isInTeacherView(x, y)) {
                        mDrawMode = 1
                    }
                }
                if (mDrawMode == 0) {
                    if (true == isInStudentView(x, y)) {
                        mDrawMode = 2
                    }
                }

            }
            1 -> {
                // A move event with no preceding down is ignored for the video views, because the
                // point list is empty.
                val size = mArrayOfTotalPoints.size
                if (size >= 1) {
                    val pointM = PointF(xPoint, yPoint)
                    mArrayOfTotalPoints.add(pointM)
                    when (mDrawMode) {
                        1 -> {
                            touchResp = CDrawTouchResponse()
                            touchResp.mManagerExtra = 3
                        }
                        2 -> {
                            touchResp = CDrawTouchResponse()
                            touchResp.mManagerExtra = 5
                        }
                    }
                    // A delta needs the previous point. The new point was just appended, so the
                    // previous one sits at size - 2.
                    if (null != touchResp && mArrayOfTotalPoints.size > 1) {
                        val szTmp = mArrayOfTotalPoints[mArrayOfTotalPoints.size - 2]
                        touchResp.mOffsetMoveX = (xPoint - szTmp.x).toInt()
                        touchResp.mOffsetMoveY = (yPoint - szTmp.y).toInt()
                    }
                }

            }
            2 -> {
                // A short touch is treated as a tap
                when (mDrawMode) {
                    1 -> {
                        // Video-view taps are a release within 200 ms of touch down, measured with
                        // wall-clock time. Longer touches on a video view produce no response on
                        // release.
                        if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                            touchResp = CDrawTouchResponse()
                            touchResp.mManagerExtra = 4
                        }
                    }
                    2 -> {
                        if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                            touchResp = CDrawTouchResponse()
                            touchResp.mManagerExtra = 6
                            if (isInMyselfRotateCameraView(xPoint.toInt(), yPoint.toInt())) {
                                touchResp.mManagerExtra = 7
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }
        //Self drawing only when the touch did not hit a video view
        if (mEnableTouchDrawing && mDrawMode == 0 && touchResp == null) {
            selfDrawLineAddPoint(xPoint, yPoint, eventType)
        }

    }

    private fun selfDrawLineAddPoint(x: Float, y: Float, eventType: Int) {
        //Points are sent scaled by 1000
        val LINE_SCALED_RATIO = 1000f
        var tmpX = (x * LINE_SCALED_RATIO).toInt()
        var tmpY = (y * LINE_SCALED_RATIO).toInt()
        when (eventType) {
            0 -> {
                mLastX = tmpX
                mLastY = tmpY
                mBufferPath.clear()
                mBufferPath.add(Point(tmpX, tmpY))
            }
            1 -> {
                mBufferPath.add(Point(tmpX, tmpY))
                // A move only flushes once more than three points are buffered. The flushed
                // segment is drawn locally and sent as an unfinished path. Because the last point
                // is kept, each later segment starts where the previous one ended.
                if (mBufferPath.size > 3) {
                    val line = obtainLinesAction(mBufferPath)
                    if(null!=line){
                        drawSelfDraw(line)
                        //目前的路径状态应该是不结束的路径
                        sendLinePath2(line)
                    }
                    mBufferPath.clear()
                    //Keep the last point so the next segment connects to this one
                    mBufferPath.add(Point(tmpX, tmpY))
                }
                mLastX = tmpX
                mLastY = tmpY
            }
            2 -> {
                mBufferPath.add(Point(tmpX, tmpY))
                // On touch up the remaining buffered points, even a single one from a tap, form
                // the closing segment. That segment is sent with the finish flag, so a save action
                // follows it.
                val line = obtainLinesAction(mBufferPath)
                if(null!=line){
                    drawSelfDraw(line)
                    sendLinePath2(line, true)
                    // The path id advances only after a finished line was built. Every segment of
                    // one stroke shares the current id, and the next stroke gets a fresh one.
                    PathIdGenerator.getNext()
                }
                mBufferPath.clear()
                mLastX = tmpX
                mLastY = tmpY
            }
            else -> {
            }
        }

    }

    private fun obtainLinesAction(bufferPath: ArrayList<Point>):SCDrawingActionLine? {
        // No action is built when the current page key does not map to a material and index. The
        // segment is then dropped, and on touch up the path id does not advance.
        val pair = DrawingPageSet.getMaterialIDAndIndex(mCurPageKey)
        if(null==pair){
            Logger.e("obtainLinesAction pair=null, mCurPageKey=$mCurPageKey")
            return null
        }

        var arrayTmp:ArrayList<SCPointW> = ArrayList()
        val size = bufferPath.size
        for (i in 0 until size) {
            val one = SCPointW(bufferPath[i].x, bufferPath[i].y, 0)
            arrayTmp.add(one)
        }
        val line = SCDrawingActionLine().apply {
            mTopOffset = this@CDrawManager.mTopOffset * 1000
            mTotalSum = 0
            mDrawingWidth = this@CDrawManager.mVisibleSize.width * 1000
            mDrawingHeight = this@CDrawManager.mVisibleSize.height * 1000
            // This changes the shared brush option itself, not only the copy. An eraser is forced
            // to highlight width and line mode, and any other brush is reset to normal width
            // before the copy is taken.
            if (this@CDrawManager.mBrushOption.isEraser()) {
                this@CDrawManager.mBrushOption.width = SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT
                this@CDrawManager.mBrushOption.mode = SCBrushMode.LINE
            } else {
                this@CDrawManager.mBrushOption.width = SCBrushWidthType.BRUSH_WIDTH_NORMAL
            }
            mBrushOpt = this@CDrawManager.mBrushOption.copy()
            mIsStraight = false
            mDrawPathID = PathIdGenerator.currentId()
            mDrawingPoints = arrayTmp
            mLineSource = 0
            // Each action takes its own sequence number at build time. Actions are numbered in
            // creation order, even when several come from one gesture.
            mDrawingIndex = SendSequenceNumber.getNext()
            mOriginatorUserID = LoginManager.getUid().toLong()
            mMaterialID = this@CDrawManager.mMaterialID

            mPageNum = this@CDrawManager.mPageNum

            mSendData = true

            //TODO:此2项未明确真实意度
            mToFill = 0
            drawType = 3
            srcType = 8
        }
        return line
    }

    private fun drawSelfDraw(actionDrawLines: SCDrawingActionLine?) {
        if (null != actionDrawLines) {
            enqueueDrawAction(actionDrawLines)
        }

    }

    private fun sendLinePath2(linesAction: SCDrawingActionLine, fDrawFinish:Boolean=false) {
        mLiveClassCallback.drawViewSendActionMsg(linesAction.toString(),0)
        if (fDrawFinish) {
            // A finished line path (eraser included) also gets a save action
            val pathSaveData = SCDrawingActionSave()
            pathSaveData.mMaterialID = mMaterialID
            pathSaveData.mPageNum = mPageNum
            pathSaveData.mDrawPathID = linesAction.mDrawPathID
            pathSaveData.mDrawingIndex = SendSequenceNumber.getNext()
            pathSaveData.mOriginatorUserID = LoginManager.getUid().toLong()
            pathSaveData.srcType = 8

            mLiveClassCallback.drawViewSendActionMsg(pathSaveData.toString(), 0)
            // The save message is sent with the real path id first. Only afterwards is the id
            // cleared to 0 for erasers, so only the local save record carries 0.
            if(linesAction.mBrushOpt.isEraser()){
                pathSaveData.mDrawPathID = 0
            }
            internalDrawSave(pathSaveData, false)
        }
    }

    /**
     * Returns null when the page key cannot be resolved. Otherwise it returns the move and save
     * actions, which the caller can send.
     */
    fun scrollByOffset(offset: Int): Pair<SCDrawingActionMoveUpDown,SCDrawingActionSave>? {
        val pair = DrawingPageSet.getMaterialIDAndIndex(mCurPageKey)
        if (pair == null) {
            Logger.e("User self-draw scrollByOffset failed. pair=null, mCurPageKey=$mCurPageKey")
            return null
        }
        // mTopOffset itself is not updated here. The method only builds and enqueues a move action
        // plus a save with the current path id.
        val sum = mTopOffset + offset
        // The new offset is scaled by 1000 and clamped at 0, so scrolling above the top yields 0.
        // For example, mTopOffset 5 and offset -20 give 0, not -15000.
        val _sum = sum * 1000
        val indexTop = Math.max(0, _sum)
        Logger.d("indexTop:" + indexTop)
        val saveMove2Top = SCDrawingActionMoveUpDown().apply {
            mMaterialID = this@CDrawManager.mMaterialID
            mPageNum = this@CDrawManager.mPageNum
            mTopOffset = indexTop
            mTotalSum = 0
            mDeltaOffsetX = 0
            mDeltaOffsetY = 0
            mIsDeltaMode = false
            mDrawingWidth = this@CDrawManager.mVisibleSize.width * 1000
            mDrawingHeight = this@CDrawManager.mVisibleSize.height * 1000
            mOriginatorUserID = LoginManager.getUid().toLong()
            mDrawingIndex = SendSequenceNumber.getNext()
            drawType = 3
            srcType = 8
        }
        enqueueDrawAction(saveMove2Top)
        val pathSaveData = SCDrawingActionSave().apply {
            mMaterialID = this@CDrawManager.mMaterialID
            mPageNum = this@CDrawManager.mPageNum
            mDrawingIndex = SendSequenceNumber.getNext()
            mDrawPathID = PathIdGenerator.currentId()
            mOriginatorUserID = LoginManager.getUid().toLong()
        }
        internalDrawSave(pathSaveData, false)

        return Pair(saveMove2Top, pathSaveData)
    }

    /**
     * Clears both image layouts before destroying the main sketch board.
     */
    fun onDestroy() {
        mForegroundImageLayout.removeAllViews()
        mBackImageLayout.removeAllViews()
        mMainSketchDrawBoard.onDestroy()
    }

    val dataSource: DrawingPageSet
        get() = mPageSet

    fun setNeedReportDrawStatus(enable: Boolean) {
        this.mNeedReportDrawStatus = enable
    }

    /**
     * Adopts the other manager's page set, data source, pending action list and save/restore
     * manager by reference. Drawing here therefore feeds the same queues as the source manager.
     */
    fun enterZoomViewingState(drawManager: CDrawManager, initZoomScale: Float) {
        mPageSet = drawManager.dataSource
        mDataSource = drawManager.mDataSource
        mDataSource.setup(mPageSet)
        mPageNum = drawManager.mPageNum
        mCurPageKey = drawManager.getCurPageKey()
        mTopOffset = drawManager.getCurOffset()
        mMaterialID = drawManager.mMaterialID

        mDrawFacility = drawManager.mDrawFacility
        mArrayOfPendingDrawingActions = drawManager.mArrayOfPendingDrawingActions

        mSaveRestoreManager = drawManager.mSaveRestoreManager
        //获得-放大材料page index
        mUnderlyingViewPageNum = mPageSet.getPageOrder(mCurPageKey)
        // The zoom view's page bound is one past the underlying page order.
        mInitPageBoundInZoomView = mUnderlyingViewPageNum + 1

        //获得-scale/offsetX锁定数值
        mInitZoomScaleInZoomView = initZoomScale
        mZoomScale = mInitZoomScaleInZoomView
        mZoomedOffsetX = 0

        // The temporal board is hidden before the initial move to offset (0, 0).
        mTemporalSketchDrawBoard.beGone()
        internalMoveWithinPage(0, 0)
    }
}
