/*
 * Keeps a chalk stroke as two paths. One is this outer path. The other is an SCInnerChalkContent
 * with CHALK_INNER options, and initPath feeds both from the same point list. Each transform
 * method builds new points from the original ones and gives them to a new SCPathLineChalkContent.
 * That object's initPath fills its outer and inner paths together, so the two stay in step. The
 * transform arithmetic matches SCInnerChalkContent.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF

/**
 * Chalk stroke: this outer path plus an inner CHALK_INNER path built from the same points.
 */
class SCPathLineChalkContent(
    override val opt: SCBrushOpt,
    override val pathId: Long
) : SCPathLineBaseChalkContent(opt, pathId) {

    /**
     * Only the mode differs from the outer options. Color, width and pen width are copied.
     */
    private val innerOpt = SCBrushOpt(SCBrushMode.CHALK_INNER, opt.color, opt.width,opt.penWidth)

    /**
     * The inner path is created on first access, at the latest in the first initPath call, and
     * shares this stroke's pathId.
     */
    val innerContent: SCInnerChalkContent by lazy {
        SCInnerChalkContent(innerOpt, pathId)
    }

    override fun initPath(pointList: ArrayList<SCPointWF>?) {
        // The inner path is initialized first, from the same list instance. A null list is passed
        // through to both paths.
        innerContent.initPath(pointList)
        super.initPath(pointList)
    }

    /**
     * Only the outer points are transformed here. The new object's initPath then rebuilds its
     * inner path from the same new points.
     */
    override fun newPathOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float):SCPathLineChalkContent{
        val newPathContent = SCPathLineChalkContent(opt, pathId)
        val newWFPoints = ArrayList<SCPointWF>()
        for (wf in mOriginSCPointWFPath) {
            val newPointWF = SCPointWF(
                (wf.x + xOffset) * zoomScale,
                (wf.y + yOffset) * zoomScale
            )
            newPointWF.speed = wf.speed / zoomScale / zoomScale
            newPointWF.mode = wf.mode
            newPointWF.cid = wf.cid
            // For example, createTime 123456 with zoom 2 gives 3456 * 4 = 13824. Speed is divided
            // by 4 and force is multiplied by 4.
            newPointWF.createTime = (wf.createTime % 10000 * zoomScale * zoomScale).toLong()
            newPointWF.force = wf.force * zoomScale * zoomScale
            newPointWF.visibleWidth = wf.visibleWidth
            // The original visible size is kept, even though the coordinates are zoomed.
            newPointWF.visibleHeight = wf.visibleHeight
            newWFPoints.add(newPointWF)
        }
        newPathContent.initPath(newWFPoints)
        return newPathContent
    }

    override fun newPathWithNeedSize(needSize: Size): SCPathLineChalkContent {
        val newContent = SCPathLineChalkContent(opt, pathId)
        val newWFPoints = ArrayList<SCPointWF>()
        var bX = 0f
        for (wf in mOriginSCPointWFPath) {
            // The scale ratio comes from the first point and is applied to both x and y. For
            // example, a target width 1080 over 540 doubles every coordinate.
            if (bX == 0f) {
                bX = needSize.width.toFloat() / wf.visibleWidth
            }
            val x = wf.x * bX
            val y = wf.y * bX
            // Force, time and speed are unchanged. The target size replaces the recorded visible
            // size.
            val newWF = SCPointWF(
                x,
                y,
                wf.cid,
                wf.force,
                wf.createTime,
                wf.speed,
                wf.mode,
                needSize.width,
                needSize.height
            )
            newWFPoints.add(newWF)
        }
        newContent.initPath(newWFPoints)
        return newContent
    }

    override fun newPath(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float,
        needSize: Size
    ): SCPathLineChalkContent {
        val newContent = SCPathLineChalkContent(opt, pathId)
        val newWFPoints = ArrayList<SCPointWF>()
        var bX = 0f
        for (wf in mOriginSCPointWFPath) {
            // This combines the offset, the zoom and the size ratio. For example, x 10, offset 5,
            // zoom 2 and ratio 1.5 give 45.
            if (bX == 0f) {
                bX = needSize.width.toFloat() / wf.visibleWidth
            }
            val x = (wf.x + xOffset) * zoomScale * bX
            val y = (wf.y + yOffset) * zoomScale * bX
            val speed = wf.speed / zoomScale / zoomScale
            val mode = wf.mode
            val cid = wf.cid
            // Time, speed and force scale exactly as in newPathOffsetBy.
            val createTime = (wf.createTime % 10000 * zoomScale * zoomScale).toLong()
            val force = wf.force * zoomScale * zoomScale
            val visibleWidth = needSize.width
            val visibleHeight = needSize.height
            val newWF = SCPointWF(
                x,
                y,
                cid,
                force,
                createTime,
                speed,
                mode,
                visibleWidth,
                visibleHeight
            )
            newWFPoints.add(newWF)
        }
        newContent.initPath(newWFPoints)
        return newContent
    }
}
