/*
 * Builds transformed copies of a chalk stroke's inner path. Each method reads the original points,
 * creates new SCPointWF points and passes them to initPath on a fresh SCInnerChalkContent with the
 * same brush options and path id. newPathOffsetBy shifts and zooms, newPathWithNeedSize rescales
 * to a target size, and newPath does both. The original points are only read, never written.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF

class SCInnerChalkContent(override val opt: SCBrushOpt, override val pathId: Long) :
    SCPathLineBaseChalkContent(opt, pathId) {
    override fun newPathOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float): SCInnerChalkContent {
        val newPathContent = SCInnerChalkContent(opt, pathId)
        val newWFPoints = ArrayList<SCPointWF>()
        for (wf in mOriginSCPointWFPath) {
            val newPointWF = SCPointWF(
                (wf.x + xOffset) * zoomScale,
                (wf.y + yOffset) * zoomScale
            )
            // Speed is divided by the zoom squared and force is multiplied by it. For example,
            // zoomScale 2 with speed 8 and force 1 gives speed 2 and force 4.
            newPointWF.speed = wf.speed / zoomScale / zoomScale
            newPointWF.mode = wf.mode
            newPointWF.cid = wf.cid
            // Only the last four digits of createTime are kept before scaling, and the result is
            // truncated to Long. For example, 123456 with zoomScale 2 gives 3456 * 4 = 13824.
            newPointWF.createTime = (wf.createTime % 10000 * zoomScale * zoomScale).toLong()
            newPointWF.force = wf.force * zoomScale * zoomScale
            // The visible size is copied unchanged, so the point still records the canvas it was
            // drawn on even though its coordinates are zoomed.
            newPointWF.visibleWidth = wf.visibleWidth
            newPointWF.visibleHeight = wf.visibleHeight
            newWFPoints.add(newPointWF)
        }
        newPathContent.initPath(newWFPoints)
        return newPathContent
    }

    override fun newPathWithNeedSize(needSize: Size): SCInnerChalkContent {
        val newContent = SCInnerChalkContent(opt, pathId)
        val newWFPoints = ArrayList<SCPointWF>()
        var bX = 0f
        for (wf in mOriginSCPointWFPath) {
            // The ratio is taken once from the first point's visibleWidth and reused for every
            // point. y also uses the width ratio, so the aspect ratio is kept. For example, width
            // 1080 over 540 gives 2, so (100, 50) becomes (200, 100).
            if (bX == 0f) {
                bX = needSize.width.toFloat() / wf.visibleWidth
            }
            val x = wf.x * bX
            val y = wf.y * bX
            // Force, time and speed pass through unchanged. Only the coordinates and the recorded
            // visible size change.
            val newWF = SCPointWF(x, y, wf.cid, wf.force, wf.createTime, wf.speed, wf.mode, needSize.width, needSize.height)
            newWFPoints.add(newWF)
        }
        newContent.initPath(newWFPoints)
        return newContent
    }

    override fun newPath(xOffset: Float, yOffset: Float, zoomScale: Float, needSize: Size): SCInnerChalkContent {
        val newContent = SCInnerChalkContent(opt, pathId)
        val newWFPoints = ArrayList<SCPointWF>()
        var bX = 0f
        for (wf in mOriginSCPointWFPath) {
            if (bX == 0f) {
                bX = needSize.width.toFloat() / wf.visibleWidth
            }
            // The offset is applied first, then the zoom, then the size ratio. For example, x 10,
            // offset 5, zoom 2 and ratio 1.5 give 45.
            val x = (wf.x + xOffset) * zoomScale * bX
            val y = (wf.y + yOffset) * zoomScale * bX
            val speed = wf.speed / zoomScale / zoomScale
            val mode = wf.mode
            val cid = wf.cid
            val createTime = (wf.createTime % 10000 * zoomScale * zoomScale).toLong()
            val force = wf.force * zoomScale * zoomScale
            val visibleWidth = needSize.width
            val visibleHeight = needSize.height
            val newWF = SCPointWF(x, y, cid, force, createTime, speed, mode, visibleWidth, visibleHeight)
            newWFPoints.add(newWF)
        }
        newContent.initPath(newWFPoints)
        return newContent
    }
}
