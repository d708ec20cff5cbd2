/*
 * Holds a rectangular clear region of a drawing and builds shifted, zoomed or rescaled copies of
 * it. Each copy keeps opt and pathId, gets a new RectF, and records in mCurSize the visible size
 * its coordinates are measured against, so a later rescale divides by that width.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

import android.graphics.RectF
import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath

class SCPathClearRect(
    override val opt: SCBrushOpt,
    override val pathId: Long,
    val rectF: RectF
) : SCPath(opt, pathId) {

    /**
     * Reference size for rectF; it starts at 1x1, so rescaling before setCurVisibleSize multiplies
     * by the whole target width (needSize width 800 gives a factor of 800).
     */
    var mCurSize = Size(1, 1)

    fun newClearRecOffsetBy(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float = 1f
    ): SCPathClearRect {
        // Offsets are truncated to whole pixels before the zoom: left 10, xOffset 2.7 and
        // zoomScale 2 give (10 + 2) * 2 = 24.
        val newRect = RectF(
            (rectF.left + xOffset.toInt()) * zoomScale,
            (rectF.top + yOffset.toInt()) * zoomScale,
            (rectF.right + xOffset.toInt()) * zoomScale,
            (rectF.bottom + yOffset.toInt()) * zoomScale
        )
        // The copy keeps this rect's reference size, because only the offset and zoom change.
        return SCPathClearRect(opt, pathId, newRect).apply {
            setCurVisibleSize(this@SCPathClearRect.mCurSize)
        }
    }

    fun setCurVisibleSize(visibleSize: Size) {
        mCurSize = visibleSize
    }

    fun newClearRect(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float = 1f,
        needSize: Size
    ): SCPathClearRect {

        // Only the width ratio is used, and it scales both axes: from 540 to 1080 wide gives c =
        // 2.
        val c = needSize.width / mCurSize.width.toFloat()

        // x offset is added after scaling, y offset before
        val newRect = RectF(
            rectF.left * zoomScale * c + xOffset.toInt(),
            (rectF.top + yOffset.toInt()) * zoomScale * c,
            rectF.right * zoomScale * c + xOffset.toInt(),
            (rectF.bottom + yOffset.toInt()) * zoomScale * c
        )

        // The result is measured against needSize, so the next rescale starts from it.
        return SCPathClearRect(opt, pathId, newRect).apply {
            setCurVisibleSize(needSize)
        }
    }

    fun newClearRectNeedSize(needSize: Size): SCPathClearRect {

        // All four edges scale by the same factor: edges 100..200 with width going from 400 to 800
        // become 200..400.
        val c = needSize.width / mCurSize.width.toFloat()

        val newRect = RectF(
            rectF.left * c,
            rectF.top * c,
            rectF.right * c,
            rectF.bottom * c
        )

        return SCPathClearRect(opt, pathId, newRect).apply {
            setCurVisibleSize(needSize)
        }
    }


}
