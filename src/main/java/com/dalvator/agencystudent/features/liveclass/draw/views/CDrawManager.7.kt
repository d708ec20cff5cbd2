package com.dalvator.agencystudent.features.liveclass.draw.views

import android.util.Size
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionCutImagePortion
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawImage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionLine
import com.dalvator.agencystudent.features.liveclass.draw.action.SCPathLineChalkContent
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.model.SCPathLineBrushContent
import com.dalvator.agencystudent.features.liveclass.draw.model.SCPathLinePenContent
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathLine
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointW
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF
import com.dalvator.common.extensions.md5
import com.dalvator.common.utils.Logger

class CDrawManager {

    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private lateinit var mBackImageLayout: SCDrawBackgroundLayout
    private lateinit var mTemporalSketchDrawBoard: CDrawTemporalView
    private lateinit var mTouchView: CDrawTouchView
    lateinit var mDataSource:SCDrawDataSourceInterface

    private var mNeedVisibleSize: Size? = null

    private var mBrushOption: SCBrushOpt? = null

    private var mEnableTouchDrawing: Boolean = false
    private var mEnableTouchZooming: Boolean = false

    private var mArrayOfPathsNotYetCommitted = ArrayList<SCPath>()
    private val arrayOfEraserNotCommit = ArrayList<SCPath>()

    // 矢量图片的的下载列表
    private val mPathResourceDownloadList: MutableMap<String, Pair<SCDrawingAction, DrawLayer>> = hashMapOf()// <md5(url_layer_hash),Pair<Action,Layer>>

    private var mCurPageKey: String = ""

    private var mPageSet: DrawingPageSet? = null
    private lateinit var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback

    private var mZoomScale = 1.0f
    private var mTopOffset = 0
    private var mZoomedOffsetX = 0
    private lateinit var mVisibleSize: Size

    /**
     * Pointer strokes add no path; they only move the pointer marker below.
     */
    private fun drawLinePath(drawingActionLine: SCDrawingActionLine, ratio: Double) {
        if (!drawingActionLine.mBrushOpt.isPointer) {

            val tempoArrayOfPathsNotYetCommitted = if(drawingActionLine.mBrushOpt.isEraser) arrayOfEraserNotCommit else mArrayOfPathsNotYetCommitted
            var snapshotPointList = ArrayList<SCPointWF>()
            // Only the newest matching path is merged: the scan runs from the end, and the path is
            // removed and the loop broken, so each incoming segment continues at most one earlier
            // uncommitted path with the same id.
            for (idx in tempoArrayOfPathsNotYetCommitted.size - 1 downTo 0) {
                val path = tempoArrayOfPathsNotYetCommitted[idx]
                if (path.pathId != drawingActionLine.mDrawPathID) continue
                if (path !is SCPathLine) continue

                for (point in path.mOriginPath) {
                    if (drawingActionLine.mBrushOpt.isEraser) {
                        snapshotPointList.add(SCPointWF(point.x , point.y, visibleWidth = point.visibleWidth, visibleHeight = point.visibleHeight))
                    } else {
                        snapshotPointList.add(SCPointWF(point.x , point.y, visibleWidth = point.visibleWidth, visibleHeight = point.visibleHeight))
                    }
                }
                tempoArrayOfPathsNotYetCommitted.remove(path)
                break
            }

            var idx = 0
            for (pointWF in drawingActionLine.mDrawingPoints) {
                // When an earlier segment was found, the incoming first point repeats that
                // segment's last point, so it is skipped to avoid a duplicate vertex.
                if (idx == 0 && snapshotPointList.size > 0) {
                    idx++
                    continue
                }
                val newPoint =  SCPointWF((pointWF.x * ratio).toFloat(), (pointWF.y * ratio).toFloat())
                    .apply {
                        this.mode = pointWF.mode
                        this.force = pointWF.force
                        this.createTime = pointWF.createTime
                        // Scaled points are stamped with the current needed visible size;
                        // mNeedVisibleSize must be set before any line is drawn or this throws.
                        this.visibleWidth = mNeedVisibleSize!!.width
                        this.visibleHeight = mNeedVisibleSize!!.height
                    }


                // Points whose source is 1 are rescaled by the ratio of visible width to the width
                // they were drawn at, overriding the caller's ratio. With a visible width of 1200
                // and a drawing width of 600, x = 100 becomes 200.
                if (drawingActionLine.mLineSource == 1) {
                    val ratio = mNeedVisibleSize!!.width*1.0 / drawingActionLine.mDrawingWidth
                    newPoint.x = (pointWF.x * ratio).toFloat()
                    newPoint.y = (pointWF.y * ratio).toFloat()
                }

                snapshotPointList.add(newPoint)
                idx++
            }

            drawLinePathInView(drawingActionLine, snapshotPointList)
        }
        // The pen indicator sits at the last point of the action, scaled by ratio, then by the
        // zoom scale, then shifted left by the zoomed horizontal offset.
        var newPen: SCPointW? = null
        if (drawingActionLine.mDrawingPoints.size > 0) {
            val lastPoint = drawingActionLine.mDrawingPoints[drawingActionLine.mDrawingPoints.size - 1]
            val px = (lastPoint.x * ratio).toInt()
            val py = (lastPoint.y * ratio).toInt()
            newPen = SCPointW(px, py)
                    .newPointOffsetBy(0, 0, mZoomScale)
                    .newPointOffsetBy(-mZoomedOffsetX, 0, 1.0f)
        }
        // A shift of 10 units divided by ratio moves the pointer and highlighter markers up and
        // left of the touch point. With ratio 0.5 the shift is 20. Both coordinates are clamped at
        // 0 so the marker never goes off the top or left edge.
        val longer = (10 / ratio).toInt()
        if (newPen != null && (drawingActionLine.mBrushOpt.isPointer
                        || drawingActionLine.mBrushOpt.isEraser
                        || drawingActionLine.mBrushOpt.isHighLighter)) {
            if (drawingActionLine.mBrushOpt.isPointer) {
                newPen.x = if (newPen.x - longer > 0) newPen.x - longer else 0
                newPen.y = if (newPen.y - longer > 0) newPen.y - longer else 0
                showEraserOrPointer(true, null, drawingActionLine.mBrushOpt.color,
                        null, null, newPen)
            } else if (drawingActionLine.mBrushOpt.isEraser) {
                showEraserOrPointer(true, drawingActionLine.mBrushOpt.width, null,
                        null, null, newPen )
            } else if (drawingActionLine.mBrushOpt.isHighLighter) {
                newPen.x = if (newPen.x - longer > 0) newPen.x - longer else 0
                newPen.y = if (newPen.y - longer > 0) newPen.y - longer else 0
                showEraserOrPointer(true, null, null,
                        drawingActionLine.mBrushOpt.width, drawingActionLine.mBrushOpt.color, newPen)
            }
        }

    }

    private fun drawLinePathInView(drawingActionLine: SCDrawingActionLine, newArrayPoints: ArrayList<SCPointWF>) {

        val linePath = SCPathLine(
                drawingActionLine.mBrushOpt,
                drawingActionLine.mDrawPathID,
                0, 0, 0,
                drawingActionLine.mIsStraight,
                0, 0,
                drawingActionLine.mToFill)
        linePath.initPath(newArrayPoints)

        // Eraser strokes go straight onto the main sketch board as a dirty path, resized and
        // shifted down by the top offset, instead of onto the temporal board. They are kept, no
        // longer dirty, in their own uncommitted list so a later segment can extend them.
        if (linePath.opt.isEraser) {
            val reservoirPath = linePath.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(0.0f, mTopOffset.toFloat(), 1.0f)
            reservoirPath.dirtyFlag = true
            mMainSketchDrawBoard.redrawPaths(arrayListOf<SCPath>(reservoirPath), mTopOffset, false, true, mZoomedOffsetX, mZoomScale)

            linePath.dirtyFlag = false
            arrayOfEraserNotCommit.add(linePath)
            return
        }

        // Non-eraser strokes wait in the uncommitted list, and the whole list is redrawn on the
        // temporal board each time.
        mArrayOfPathsNotYetCommitted.add(linePath)

        // 画笔线
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

    }

    private fun drawCalligraphicPathInView(drawingActionLine: SCDrawingActionLine, newArrayPoints: ArrayList<SCPointWF>) {
        val curvePath = when (drawingActionLine.mBrushOpt.mode) {
            SCBrushMode.GOOSE_FEATHER, SCBrushMode.PEN -> {
                SCPathLinePenContent(
                        drawingActionLine.mBrushOpt,
                        drawingActionLine.mDrawPathID)
            }
            SCBrushMode.WRITING_BRUSH -> {
                SCPathLineBrushContent(
                        drawingActionLine.mBrushOpt,
                        drawingActionLine.mDrawPathID)
            }
            SCBrushMode.CHALK_OUTER -> {
                SCPathLineChalkContent(
                        drawingActionLine.mBrushOpt,
                        drawingActionLine.mDrawPathID)
            }
            else -> {
                SCPathCalligraphy(
                        drawingActionLine.mBrushOpt,
                        drawingActionLine.mDrawPathID,
                        0, -1, 0, 0)
            }
        }
        curvePath.initPath(newArrayPoints)
        mArrayOfPathsNotYetCommitted.add(curvePath)
        // Chalk paths have an inner content that is added as a separate path so that both layers
        // are redrawn.
        if(curvePath is SCPathLineChalkContent) {
            mArrayOfPathsNotYetCommitted.add(curvePath.getInnerContent())
        }

        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

    }

    /**
     * Records an image action under a download key and returns that key with the image url. The
     * key joins the url, the layer ordinal and the action's hash code, so identical urls on
     * different layers or actions get separate entries. The map is keyed by the md5 of this
     * string, and the same md5 is returned as the tag for updateResourceDownloadState.
     */
    fun recordActionInfoWithDownloading(action: SCDrawingAction): Pair<String, String> {
        // A cut image portion goes to the blackboard layer when mIsTopUp is set; otherwise it goes
        // to both background and main sketch. Draw-image layer index 0, 1 or 2 maps to background,
        // main sketch or foreground. Any other index, and any other action type, maps to UNKNOWN,
        // which is logged but still recorded.
        val pair = if(action is SCDrawActionCutImagePortion) {
            if (action.mIsTopUp) {
                Pair(action.mImageUrl, DrawLayer.BLACKBOARD)
            } else {
                Pair(action.mImageUrl, DrawLayer.BACKGROUND_MAINSKETCH)
            }
        }else if (action is SCDrawActionDrawImage){
            when(action.mImageLayerIndex) {
                0 -> {
                    Pair(action.mImageUrlPath, DrawLayer.BACKGROUND)
                }
                1 -> {
                    Pair(action.mImageUrlPath, DrawLayer.MAINSKETCH)

                }
                2 -> {
                    Pair(action.mImageUrlPath, DrawLayer.FOREGROUND)
                }
                else -> {
                    Pair(action.mImageUrlPath, DrawLayer.UNKNOWN)
                }
            }
        }else{
            Pair("", DrawLayer.UNKNOWN)
        }

        val urlPath = pair.first
        val layer = pair.second
        if(DrawLayer.UNKNOWN == layer) {
            Logger.e("recordPathInfoWithDownloading Error. We don't know which layer to draw!! $action")
        }
        val md5Key = "${urlPath}_${layer.ordinal}_${action.hashCode()}"
        Logger.d("recordPathInfoWithDownloading $md5Key ${action.mDrawingIndex}")
        mPathResourceDownloadList.put(md5Key.md5(), Pair(action, layer))

        return Pair(md5Key.md5(), urlPath)
    }

    fun updateResourceDownloadState(fileUrl: String?, tag: String?) {
        Logger.d("updateResourceDownloadState fileUrl: $fileUrl mCurPageKey:$mCurPageKey tag:$tag")
        // A null url means the page has no background image. The background is redrawn only if the
        // current page has background elements, and mPageSet must be set.
        if (fileUrl == null) {
            // 无背景图片的情况
            if(!mPageSet!!.current().mArrayOfBackgroundElements.isEmpty()) {
                redrawBackgroundLayout(true)
            }

        } else {

            // Without a tag, the finished download cannot be matched to an action, so only the
            // background layout is redrawn.
            if (tag.isNullOrEmpty()) {
                Logger.d("tag.isNullOrEmpty()")
                redrawBackgroundLayout(true)
                return
            }

            val pair = mPathResourceDownloadList[tag]
            val action = pair?.first
            val layer = pair?.second

            Logger.d("layer:$layer , action:${action?.javaClass?.simpleName}")
            // Tags not found in the map lead to a full redraw of the main sketch board from the
            // data source as a fallback.
            if (action == null || layer == null) {
                mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, true, true, mZoomedOffsetX, mZoomScale)
                return
            }

            // Only the layer that owns the downloaded image is redrawn. Blackboard and unknown
            // layers fall to the logged default branch.
            when (layer) {

                DrawLayer.BACKGROUND -> {

                    mBackImageLayout.setupBackgroundImage(fileUrl)
                }
                DrawLayer.MAINSKETCH -> {
                    mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, false, true, mZoomedOffsetX, mZoomScale)
                }
                DrawLayer.FOREGROUND -> {
                    mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)
                }
                DrawLayer.BACKGROUND_MAINSKETCH -> {
                    mBackImageLayout.setupBackgroundImage(fileUrl)
                    mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, false, true, mZoomedOffsetX, mZoomScale)
                }
                else -> {
                    Logger.e( "DrawLayer is Unknown. path:${action}")
                }
            }
        }
    }

    fun addNewMaterialInfo(material: MaterialsEntity) {
        mPageSet!!.addNewMaterialInfo(material)
        if(mLiveClassCallback!=null){
            mLiveClassCallback.onPageChanged(mCurPageKey, mPageSet!!.getPage(mCurPageKey).indicatorText)
        }
        updateBackImageLayoutViewIndex(material.material_id)
    }

    fun setWritePanelColor(color: SCBrushColor) {
        mBrushOption!!.color = color
    }

    fun setWritePanelMode(mode: SCBrushMode) {
        mBrushOption!!.mode = mode   //画笔模式
    }

    /**
     * Touch detect mode 1 means drawing, 2 means zooming, and 0 means neither. Turning either one
     * off sets mode 0, which also turns off the other mode on the touch view, though its flag
     * stays as it was.
     */
    fun setEnableTouchDrawing(enable: Boolean) {
        mEnableTouchDrawing = enable
        if (mEnableTouchDrawing) {
            mTouchView.setTouchDetectMode(1)
        } else {
            mTouchView.setTouchDetectMode(0)
        }
    }

    fun setEnableZoomTouchMode(enable: Boolean) {
        mEnableTouchZooming = enable
        if (mEnableTouchZooming) {
            mTouchView.setTouchDetectMode(2)
        } else {
            mTouchView.setTouchDetectMode(0)
        }
    }

    fun canDrawPath() :Boolean{
        return mEnableTouchDrawing
    }

    val curOffset :Int
        get() = mTopOffset

    val curPageKey :String
        get(){
            return mCurPageKey
        }

}
