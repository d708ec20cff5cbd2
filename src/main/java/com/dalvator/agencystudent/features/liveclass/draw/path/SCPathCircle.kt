/*
 * Represents an arc drawn inside a bounding RectF, from startAngle through swipeAngle degrees, and
 * can label it with its sweep. Rect coordinates refer to mCurSize. Each new... method builds a
 * fresh instance with a shifted or rescaled rect and passes on the visible size that rect now
 * refers to.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCDrawFacility

class SCPathCircle(
    override val opt: SCBrushOpt,
    override val pathId: Long,
    val rectF: RectF,
    val startAngle: Float,
    val swipeAngle: Float,
    val showDegree: Boolean = false,
    val fillOption: Boolean = false
) : SCPath(pathId = pathId, opt = opt) {


    /**
     * The 1x1 default makes any rescale ratio equal needSize.width until setCurVisibleSize is
     * called.
     */
    var mCurSize = Size(1, 1)

    fun newCircleOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float = 1f): SCPathCircle {
        // Offsets are truncated to whole pixels, and zoom applies after the shift: xOffset 10.7
        // with zoom 2 turns left 100 into (100 + 10) * 2 = 220.
        val left = rectF.left + xOffset.toInt()
        val top = rectF.top + yOffset.toInt()

        val offsetRectF = RectF(left, top, rectF.right + xOffset.toInt(), rectF.bottom + yOffset.toInt())

        //左上角和右下角坐标进行zoom
        offsetRectF.left *= zoomScale
        offsetRectF.top *= zoomScale
        offsetRectF.right *= zoomScale
        offsetRectF.bottom *= zoomScale

        return SCPathCircle(opt, pathId, offsetRectF, startAngle, swipeAngle, showDegree, fillOption)
            .apply {
                setCurVisibleSize(mCurSize)
            }
    }

    fun newCircle(xOffset: Float, yOffset: Float, zoomScale: Float = 1f, needSize: Size): SCPathCircle {
        // Only the width ratio is used, and it scales both axes. The x offset is added after
        // scaling and the y offset before it. For example, left 100 and top 100, width 1000 to
        // 500, offsets 10 and zoom 1 give left 60 and top 55.
        val widthZoomScale = needSize.width * 1f / mCurSize.width

        val left = rectF.left * zoomScale * widthZoomScale + xOffset.toInt()
        val top = (rectF.top + yOffset.toInt()) * zoomScale * widthZoomScale

        val offsetRectF = RectF(left, top, rectF.right * zoomScale * widthZoomScale + xOffset.toInt(), (rectF.bottom + yOffset.toInt()) * zoomScale * widthZoomScale)

        return SCPathCircle(opt, pathId, offsetRectF, startAngle, swipeAngle, showDegree, fillOption)
            .apply {
                setCurVisibleSize(needSize)
            }
    }

    fun newCircleNeedSize(needSize: Size): SCPathCircle {
        val widthZoomScale = needSize.width * 1f / mCurSize.width

        val offsetRectF = RectF(rectF.left * widthZoomScale, rectF.top * widthZoomScale, rectF.right * widthZoomScale, rectF.bottom * widthZoomScale)

        return SCPathCircle(opt, pathId, offsetRectF, startAngle, swipeAngle, showDegree, fillOption)
            .apply {
                setCurVisibleSize(needSize)
            }
    }

    fun setCurVisibleSize(visibleSize: Size) {
        this.mCurSize = visibleSize
    }

    fun showDegree(canvas: Canvas, drawFacility: SCDrawFacility?) {
        if (showDegree) {
            val degreePath = Path()
            // Middle of the arc in radians. A sweep of -90 from 0 points at -45° and the label
            // reads 90.0°.
            val radian = (startAngle + swipeAngle / 2.0) / 180.0f * Math.PI

            degreePath.moveTo(rectF.centerX(), rectF.centerY())
            // The guide has a fixed length, and the text starts 70 px along it whatever the rect
            // size.
            val radius = 360f
            degreePath.lineTo(rectF.centerX() + radius * Math.cos(radian).toFloat(), rectF.centerY() + radius * Math.sin(radian).toFloat())
            // The !! throws if drawFacility is null while showDegree is true.
            val paint = drawFacility!!.getPaint(opt)
            paint.textSize = 36f
            paint.typeface = Typeface.MONOSPACE
            paint.textSkewX = -0.5f

            canvas.drawTextOnPath(String.format("%.1f°", if (swipeAngle < 0) -swipeAngle else swipeAngle), degreePath, 70f, 0f, paint)
        }
    }
}
