/*
 * Defines a pen-style calligraphy stroke whose width depends on the brush mode, and derives copies
 * of its points for a new visible size, for an offset and zoom, or for both. Every copy is a new
 * instance sharing opt and pathId, filled through initPath with points built from
 * mOriginSCPointWFPath. Only the copies made for a new size are stamped with needSize as their
 * visible width and height. The offset-and-zoom copy keeps each point's visible size.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF

class SCPathLinePenContent(
    override val opt: SCBrushOpt,
    override val pathId: Long
) : SCPathCalligraphy(opt, pathId, 0, -1, 0) {

    override fun penWidthWithType(opt: SCBrushOpt): Float {
        // PEN mode draws at 8 with a minimum of 1, and every other mode draws at 13 with a minimum
        // of 2.
        return if (opt.mode == SCBrushMode.PEN) 8f else 13f
    }

    override fun minWidthWithPenType(opt: SCBrushOpt): Float {
        return if (opt.mode == SCBrushMode.PEN) 1f else 2f
    }

    override fun newPathWithNeedSize(needSize: Size): SCPathLinePenContent {
        val scPathLPC = SCPathLinePenContent(opt, pathId)

        var ratio = 0f
        scPathLPC.initPath(arrayListOf<SCPointWF>().apply {
            for (it in mOriginSCPointWFPath) {

                // A single ratio, from the first point that yields a nonzero value, rescales every
                // point: visibleWidth 720 and needSize width 360 give 0.5 and halve all
                // coordinates.
                if (ratio == 0f) {
                    ratio = needSize.width / it.visibleWidth.toFloat()
                }

                val newX = it.x * ratio
                val newY = it.y * ratio
                add(
                    SCPointWF(
                        newX,
                        newY,
                        it.cid,
                        it.force,
                        it.createTime,
                        it.speed,
                        it.mode,
                        needSize.width,
                        needSize.height
                    )
                )
            }
        })
        return scPathLPC
    }

    override fun newPathOffsetBy(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float
    ): SCPathLinePenContent {
        val scPathLPC = SCPathLinePenContent(opt, pathId)

        scPathLPC.initPath(arrayListOf<SCPointWF>().apply {
            for (it in mOriginSCPointWFPath) {
                // Speed divides by zoom squared while force multiplies by it: zoom 2 turns speed 8
                // into 2 and force 3 into 12.
                add(SCPointWF((it.x + xOffset) * zoomScale, (it.y + yOffset) * zoomScale).apply {
                    speed = it.speed / zoomScale / zoomScale
                    mode = it.mode
                    cid = it.cid
                    // Only the last four digits of createTime survive before the zoom-squared
                    // factor: 50007 at zoom 1 gives 7.
                    createTime = (it.createTime % 10000 * zoomScale * zoomScale).toLong()
                    force = it.force * zoomScale * zoomScale
                    visibleWidth = it.visibleWidth
                    visibleHeight = it.visibleHeight
                })
            }
        })
        return scPathLPC
    }

    override fun newPath(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float,
        needSize: Size
    ): SCPathLinePenContent {
        val scPathLPC = SCPathLinePenContent(opt, pathId)

        var ratio = 0f
        scPathLPC.initPath(arrayListOf<SCPointWF>().apply {
            for (it in mOriginSCPointWFPath) {

                if (ratio == 0f) {
                    ratio = needSize.width / it.visibleWidth.toFloat()
                }

                // Offset, zoom and width ratio are applied in that order: y 20, yOffset -5, zoom 2
                // and ratio 0.5 give 15.
                val newX = (it.x + xOffset) * zoomScale * ratio
                val newY = (it.y + yOffset) * zoomScale * ratio
                add(
                    SCPointWF(
                        newX,
                        newY,
                        it.cid,
                        it.force * zoomScale * zoomScale,
                        (it.createTime % 10000 * zoomScale * zoomScale).toLong(),
                        it.speed / zoomScale / zoomScale,
                        it.mode,
                        needSize.width,
                        needSize.height
                    )
                )
            }
        })
        return scPathLPC
    }
}
