/*
 * Represents a placed image, given by code, URL and rotation, inside a RectF whose coordinates
 * refer to mCurSize. The new... methods return fresh instances with a shifted or rescaled rect,
 * carrying over or replacing the visible size.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

import android.graphics.RectF
import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt

class SCPathImage(
    override val opt: SCBrushOpt,
    override val pathId: Long,
    val rectF: RectF,
    val imageCode: Int,
    val rotationRadian: Float,
    val imageUrl: String
) : SCPath(pathId = pathId, opt = opt) {

    var mCurSize = Size(1, 1)

    fun newImageOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float = 1f): SCPathImage {
        // Unlike SCPathCircle, offsets keep their fractions here. Zoom applies after the shift, so
        // left 100 with xOffset 10 and zoom 2 gives 220.
        val offsetRectF = RectF(rectF.left + xOffset, rectF.top + yOffset, rectF.right + xOffset, rectF.bottom + yOffset)

        //左上角和右下角坐标进行zoom
        offsetRectF.left *= zoomScale
        offsetRectF.top *= zoomScale
        offsetRectF.right *= zoomScale
        offsetRectF.bottom *= zoomScale

        return SCPathImage(opt, pathId, offsetRectF, imageCode, rotationRadian, imageUrl).apply {
            setCurVisibleSize(mCurSize)
        }
    }

    fun newImage(xOffset: Float, yOffset: Float, zoomScale: Float = 1f, needSize: Size): SCPathImage {
        // The width ratio alone scales both axes, so the aspect ratio holds. xOffset is added
        // after scaling, while yOffset is added before it.
        val widthZoomScale = needSize.width * 1f / mCurSize.width
        val offsetRectF = RectF(rectF.left * zoomScale * widthZoomScale + xOffset, (rectF.top + yOffset) * zoomScale * widthZoomScale,
            rectF.right * zoomScale * widthZoomScale + xOffset, (rectF.bottom + yOffset) * zoomScale * widthZoomScale)

        return SCPathImage(opt, pathId, offsetRectF, imageCode, rotationRadian, imageUrl).apply {
            setCurVisibleSize(needSize)
        }
    }

    fun setCurVisibleSize(visibleSize: Size) {
        this.mCurSize = visibleSize
    }

    fun newImageWithNeedSize(needSize: Size): SCPathImage {
        // For example, going from mCurSize width 800 to needSize width 400 halves every edge.
        val widthZoomScale = needSize.width * 1f / mCurSize.width
        val offsetRectF = RectF(rectF.left * widthZoomScale, rectF.top * widthZoomScale,
            rectF.right * widthZoomScale, rectF.bottom * widthZoomScale)
        return SCPathImage(opt, pathId, offsetRectF, imageCode, rotationRadian, imageUrl).apply {
            setCurVisibleSize(needSize)
        }
    }
}
