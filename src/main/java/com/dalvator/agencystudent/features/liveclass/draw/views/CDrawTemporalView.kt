/*
 * Renders a list of SCPath shapes (calligraphy strokes, lines, arcs and images) onto the view's
 * canvas under a zoom scale and a horizontal offset. init supplies the SCDrawFacility that turns
 * each shape's opt into a Paint, and until it is called onDraw draws nothing. redrawPaths replaces
 * the shape list, offset and scale together and then invalidates, so onDraw works from the latest
 * call. Each shape is first scaled about the origin with no offset, then shifted left by the
 * offset at scale 1, so the offset is measured in zoomed pixels.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dalvator.agencystudent.features.liveclass.data.SCShapeData
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCDrawFacility
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCircle
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathImage
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathLine
import com.dalvator.agencystudent.features.liveclass.draw.utils.SCAssetsUtils
import com.dalvator.agencystudent.utils.FileUtils

class CDrawTemporalView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Multiplier applied to every shape coordinate before the offset; 1.0 leaves shapes at their
     * stored size.
     */
    private var mZoomScale = 1.0f
    private var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback? = null
    private var mDrawFacility: SCDrawFacility? = null
    private var mArrayOfPaths: ArrayList<SCPath>? = null
    /**
     * Horizontal shift in already-zoomed pixels, subtracted from every x after scaling.
     */
    private var mZoomedOffsetX = 0

    fun init(liveClassCallback: DrawingViewLayout.IDrawingViewCallback, drawFacility: SCDrawFacility) {
        mLiveClassCallback = liveClassCallback
        mDrawFacility = drawFacility
    }

    /**
     * Only stores the inputs; the drawing itself happens in the next onDraw that invalidate
     * schedules.
     */
    fun redrawPaths(arrayOfPaths: ArrayList<SCPath>, zoomedOffsetX: Int, zoomScale: Float) {
        mArrayOfPaths = arrayOfPaths
        mZoomedOffsetX = zoomedOffsetX
        mZoomScale = zoomScale
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mArrayOfPaths == null) return
        if (mDrawFacility == null) return

        mArrayOfPaths?.let { arrayOfPaths ->
            for (scPath in arrayOfPaths) {
                if (scPath is SCPathCalligraphy) {
                    // Scale first, then offset: x 100 with scale 2 and offset 50 becomes 200, then
                    // 150, whereas shifting before scaling would move it by 100 instead of 50.
                    val calligraphyPath = scPath.newPathOffsetBy(0f, 0f, mZoomScale)
                    val newCalligraphyPath = calligraphyPath.newPathOffsetBy(-mZoomedOffsetX.toFloat(), 0f, 1f)

                    val p = mDrawFacility!!.getPaint(scPath.opt)
                    // Only even-indexed work lines are drawn: with mNumberOfLines 5 the loop
                    // visits 0, 2 and 4.
                    for (lineNum in 0 until newCalligraphyPath.mNumberOfLines step 2) {
                        val workLine = Path(newCalligraphyPath.mWorkLines[lineNum])
                        canvas.drawPath(workLine, p)
                    }
                } else if (scPath is SCPathLine) {
                    val scPathLine = scPath.newPathOffsetBy(0f, 0f, mZoomScale)
                    val newScPathLine = scPathLine.newPathOffsetBy(-mZoomedOffsetX.toFloat(), 0f, 1f)

                    val p = mDrawFacility!!.getPaint(scPath.opt)

                    // Filled lines switch the returned paint to FILL_AND_STROKE, so the enclosed
                    // area is painted as well as the outline.
                    if (scPath.isToFill()) {
                        p.style = Paint.Style.FILL_AND_STROKE
                    }
                    canvas.drawPath(newScPathLine, p)
                } else if (scPath is SCPathCircle) {
                    val scPathCircle = scPath.newCircleOffsetBy(0f, 0f, mZoomScale)
                    val newScPathCircle = scPathCircle.newCircleOffsetBy(-mZoomedOffsetX.toFloat(), 0f, 1f)

                    val rectF = newScPathCircle.rectF
                    // Start and sweep angles come from the original shape; scaling and shifting
                    // move the bounding rect but not the angles.
                    val startAngle = scPath.startAngle
                    val swipeAngle = scPath.swipeAngle

                    val p = mDrawFacility!!.getPaint(scPath.opt)

                    // Filled arcs use FILL with a fixed alpha of 0x96, so the fill is partly
                    // transparent.
                    if (scPath.fillOption) {
                        p.style = Paint.Style.FILL
                        p.alpha = 0x96
                    }
                    // useCenter is false, so the arc is not closed through the centre of rectF.
                    canvas.drawArc(rectF, startAngle, swipeAngle, false, p)

                    // The degree text is drawn from the scaled, shifted newScPathCircle, so it
                    // lines up with the arc.
                    newScPathCircle.showDegree(canvas, mDrawFacility)
                } else if (scPath is SCPathImage) {
                    val scPathImage = scPath.newImageOffsetBy(0f, 0f, mZoomScale)
                    val newScPathImage = scPathImage.newImageOffsetBy(-mZoomedOffsetX.toFloat(), 0f, 1f)

                    var bitmap: Bitmap? = null
                    // imageCode 0 loads a captured image from the file mapped from imageUrl, and a
                    // missing file leaves bitmap null; any other code loads a bundled asset chosen
                    // by that code.
                    if (newScPathImage.imageCode == 0) { // an image has been captured.
                        val capturedImageFile = FileUtils.getResourceFileFromUrl(newScPathImage.imageUrl)
                        if (capturedImageFile.exists()) {
                            // The bitmap is decoded again on every onDraw; nothing here keeps it
                            // between frames.
                            bitmap = BitmapFactory.decodeFile(capturedImageFile.absolutePath)
                        }
                    } else {
                        bitmap = SCAssetsUtils.loadBitmapFromAssets(context, SCShapeData.getImageUrlWithCode(scPath.imageCode))
                    }

                    // If neither source yields a bitmap, the image shape is skipped without
                    // drawing anything.
                    if (bitmap != null) {
                        // rotationRadian is converted to degrees (π/2 becomes 90) and the canvas
                        // turns about the centre of rectF, so the image spins in place.
                        canvas.rotate( (newScPathImage.rotationRadian * 180.0 / Math.PI).toFloat(),
                                (newScPathImage.rectF.left + newScPathImage.rectF.right) / 2,
                                (newScPathImage.rectF.top + newScPathImage.rectF.bottom) / 2)

                        // A null source rect draws the whole bitmap stretched to fill rectF.
                        canvas.drawBitmap(
                                bitmap,
                                null,
                                newScPathImage.rectF,
                                mDrawFacility!!.getPaint(newScPathImage.opt)
                        )

                        // The opposite rotation restores the canvas, so shapes drawn after this
                        // image are not rotated.
                        canvas.rotate( -(newScPathImage.rotationRadian * 180.0 / Math.PI).toFloat(),
                                (newScPathImage.rectF.left + newScPathImage.rectF.right) / 2,
                                (newScPathImage.rectF.top + newScPathImage.rectF.bottom) / 2)
                    }
                }
            }
        }
    }
}
