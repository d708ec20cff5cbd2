/*
 * Defines a brush-style calligraphy stroke with a fixed base width and rebuilds its points for a
 * new view size, for an offset and zoom, or for both. Each rebuild creates a new instance with the
 * same opt and pathId, then gives initPath a fresh SCPointWF list made from mOriginSCPointWFPath.
 * Resizing multiplies x and y by the ratio of needSize width to a point's visibleWidth. Zooming
 * multiplies force and the truncated createTime by zoomScale squared and divides speed by it.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCPenWidthType
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF

class SCPathLineBrushContent(
    override val opt: SCBrushOpt,
    override val pathId: Long
) : SCPathCalligraphy(opt, pathId, 0, -1, 0) {

    /**
     * Base width: a normal pen width gives half of it (17.5), any other width type the full 35,
     * and the minimum width is a tenth (3.5).
     */
    val mBrushWidth = 35f

    override fun penWidthWithType(opt: SCBrushOpt): Float {
        return if (opt.penWidth == SCPenWidthType.PEN_WIDTH_NORMAL) mBrushWidth / 2f else mBrushWidth
    }

    override fun minWidthWithPenType(opt: SCBrushOpt): Float {
        return mBrushWidth / 10f
    }

    override fun newPathWithNeedSize(needSize: Size): SCPathLineBrushContent {
        val scPathLBC = SCPathLineBrushContent(opt, pathId)

        var ratio = 0f
        scPathLBC.initPath(arrayListOf<SCPointWF>().apply {
            for (it in mOriginSCPointWFPath) {

                // The ratio is taken from the first point whose division is nonzero and then
                // reused, so every point shares it: needSize width 1080 over visibleWidth 540
                // gives 2 and doubles x and y.
                if (ratio == 0f) {
                    ratio = needSize.width / it.visibleWidth.toFloat()
                }

                // Force, createTime and speed carry over unchanged, while the new points record
                // needSize as their visible size.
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
        return scPathLBC
    }


    override fun newPathOffsetBy(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float
    ): SCPathLineBrushContent {
        val scPathLBC = SCPathLineBrushContent(opt, pathId)

        scPathLBC.initPath(arrayListOf<SCPointWF>().apply {
            for (it in mOriginSCPointWFPath) {
                // These points keep the old visibleWidth and visibleHeight, so a later
                // newPathWithNeedSize still measures against the size the stroke was drawn at.
                add(SCPointWF((it.x + xOffset) * zoomScale, (it.y + yOffset) * zoomScale).apply {
                    speed = it.speed / zoomScale / zoomScale
                    mode = it.mode
                    cid = it.cid
                    // createTime is reduced modulo 10000 before scaling: 123456 at zoom 2 gives
                    // 3456 * 4 = 13824.
                    createTime = (it.createTime % 10000 * zoomScale * zoomScale).toLong()
                    force = it.force * zoomScale * zoomScale
                    visibleWidth = it.visibleWidth
                    visibleHeight = it.visibleHeight
                })
            }
        })
        return scPathLBC
    }


    override fun newPath(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float,
        needSize: Size
    ): SCPathLineBrushContent {
        val scPathLBC = SCPathLineBrushContent(opt, pathId)

        var ratio = 0f
        scPathLBC.initPath(arrayListOf<SCPointWF>().apply {
            for (it in mOriginSCPointWFPath) {

                if (ratio == 0f) {
                    ratio = needSize.width / it.visibleWidth.toFloat()
                }

                // The offset is added first, then zoom and ratio apply: x 10, xOffset 5, zoom 2
                // and ratio 1.5 give 45.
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
        return scPathLBC
    }
}
