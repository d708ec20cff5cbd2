/*
 * Draws a list of shapes (calligraphy strokes, lines, arcs, clear rectangles and images) into an
 * off-screen bitmap one and a half visible pages tall, then copies that bitmap onto the view in
 * onDraw. init must run first, because it stores the paint source and creates the buffer bitmap
 * and canvas that redrawPaths and onDraw use. redrawPaths may skip work when scroll and zoom
 * barely moved. Otherwise it updates the offset and zoom state, wipes the buffer on a full refresh
 * and draws each dirty or refreshed path that overlaps the buffer window. bitmapDistanceToViewTop
 * links the scroll offset to the buffer's top edge, and onDestroy releases the bitmap.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.View
import com.dalvator.agencystudent.features.liveclass.data.SCShapeData
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCDrawFacility
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.model.SCPathClearRect
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCircle
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathImage
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathLine
import com.dalvator.agencystudent.features.liveclass.draw.utils.SCAssetsUtils
import com.dalvator.agencystudent.utils.FileUtils
import kotlin.math.abs
import kotlin.math.max

class CDrawSketchView : View {

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    }

    private var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback? = null
    /**
     * Set only in init; calling redrawPaths before init throws
     * UninitializedPropertyAccessException when a path asks it for a paint.
     */
    private lateinit var mDrawFacility: SCDrawFacility

    // 缓冲位图：路径先画到这里，再在 onDraw 中贴到视图上
    private var mBufferPageBitmap: Bitmap? = null
    /**
     * Wraps mBufferPageBitmap, so every draw call on it writes into the buffer. It is detached in
     * onDestroy.
     */
    private var mBufferPageCanvas: Canvas? = null
    /**
     * Scroll position in drawing coordinates, as last given to redrawPaths.
     * bitmapDistanceToViewTop derives the buffer's top edge from it.
     */
    private var mTopOffset: Int = 0
    private var mZoomScale: Float = 1f
    /**
     * Paths are shifted by the negated value when drawn into the buffer, and onDraw adds it back
     * when placing the bitmap.
     */
    private var mZoomedOffsetX: Int = 0
    private var mBitmapPaint: Paint = Paint(0)

    private var mTargetRectF = RectF(0f, 0f, 0f, 0f)
    /**
     * Both sizes are set to visibleSize in init. mOriPointSize.height bounds the visibility tests,
     * and mBufferBitmapSize is passed to each path's transform.
     */
    private var mOriPointSize = Size(1, 1)
    private var mBufferBitmapSize = Size(0, 0)

    /**
     * The buffer covers 1.5 pages. Half of the spare half page sits above the scroll position, so
     * it reaches a quarter page above the view top.
     */
    private val mBufferPageNum = 1.5f
    private var mVisibleSize: Size = Size(1, 1)


    /**
     * For a 1080x1920 visibleSize the buffer is 1080x2880. Offset and zoom are reset, so the next
     * non-mandatory redraw compares against these values.
     */
    fun init(liveClassCallback: DrawingViewLayout.IDrawingViewCallback, drawFacility: SCDrawFacility, visibleSize: Size) {
        mLiveClassCallback = liveClassCallback
        mDrawFacility = drawFacility

        mVisibleSize = visibleSize
        mTopOffset = 0;
        mZoomScale = 1f;

        mBufferPageBitmap =
                Bitmap.createBitmap(
                        mVisibleSize.width,
                        (mVisibleSize.height * mBufferPageNum).toInt(),
                        Bitmap.Config.ARGB_8888
                );
        mBufferPageCanvas =
                Canvas(mBufferPageBitmap!!);

        mOriPointSize = visibleSize
        mBufferBitmapSize = visibleSize
    }

    fun redrawPaths(
            arrayOfPaths: ArrayList<SCPath>,
            topOffset: Int,
            isCompleteRefresh: Boolean,
            mandatory: Boolean,
            zoomedOffsetX: Int,
            zoomScale: Float) {

        // Skips the redraw when zoom moved by less than 0.01 and the scroll moved by less than a
        // quarter page. With visibleDrawingHeight 800 the limit is 800*0.5/2 = 200, so a 150-unit
        // scroll keeps the current buffer.
        if (!mandatory && abs(zoomScale - mZoomScale) < 0.01 && abs(topOffset - mTopOffset) < (SCDrawingDefines.visibleDrawingHeight * (mBufferPageNum - 1)) /
                2
        ) {
            return
        }

        // A changed top offset, horizontal offset or zoom means the buffer content moved or was
        // rescaled, so every path must be redrawn at its new position, not just the dirty ones.
        val isTopOffsetChanged = mTopOffset != topOffset;
        // A 0.01 tolerance absorbs float noise in the zoom value.
        val isZoomChanged = abs(zoomScale - mZoomScale) > 0.01
        val isNeedComplete = isCompleteRefresh || isTopOffsetChanged || isZoomChanged || mZoomedOffsetX != zoomedOffsetX;

        mTopOffset = topOffset;
        mZoomedOffsetX = zoomedOffsetX;
        if (abs(zoomScale - mZoomScale) > 0.01 || isNeedComplete) {
            mZoomScale = zoomScale;
            mTargetRectF =
                    RectF(
                            0f,
                            bitmapDistanceToViewTop() * mZoomScale,
                            SCDrawingDefines.visibleDrawingWidth * mZoomScale,
                            (bitmapDistanceToViewTop() +
                                SCDrawingDefines.visibleDrawingHeight * mBufferPageNum) *
                            mZoomScale
                    );
        }
        // CLEAR mode sets every buffer pixel to fully transparent, so strokes drawn at the old
        // position do not remain.
        if (isNeedComplete) {
            mBufferPageCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        for (idx in 0 until arrayOfPaths.size) {
            val path = arrayOfPaths[idx];
            if (path is SCPathCalligraphy) {
                // Draws the stroke only if its vertical span overlaps the buffer window. With the
                // buffer top at 800 and height 1920*1.5 = 2880, a stroke from y 3000 to 3100 gives
                // 2200 < 2880 and 2300 > 0, so it is drawn.
                if ((isNeedComplete || path.dirtyFlag) &&
                        (path.minY.toFloat() - bitmapDistanceToViewTop()) < mOriPointSize.height * mBufferPageNum &&
                        (path.maxY.toFloat() - bitmapDistanceToViewTop()) > 0
                ) {
                    // Subtracting the offsets turns drawing coordinates into buffer coordinates,
                    // and the result is scaled by the zoom.
                    val newPath = path.newPath(-1f * mZoomedOffsetX + 0f, (-1f * bitmapDistanceToViewTop()) + 0f, mZoomScale, mBufferBitmapSize);
                    val paint = mDrawFacility.getPaint(path.opt);
                    var i = 0
                    // The index advances by 2, so only entries 0, 2, 4… below mNumberOfLines are
                    // drawn.
                    while (i < newPath.mNumberOfLines) {
                        val line = newPath.mWorkLines[i]

                        val tPath = Path(line);
                        if (mBufferPageCanvas != null) {
                            mBufferPageCanvas?.drawPath(tPath, paint);
                        }
                        i += 2
                    }
                }
            } else if (path is SCPathLine) {
                if ((isNeedComplete || path.dirtyFlag) &&
                        (path.minY.toFloat() - bitmapDistanceToViewTop()) < mOriPointSize.height * mBufferPageNum &&
                        (path.maxY.toFloat() - bitmapDistanceToViewTop()) > 0
                ) {
                    path.newPath(-1f * mZoomedOffsetX + 0f, (-1f * bitmapDistanceToViewTop()) + 0f, mZoomScale, mBufferBitmapSize).apply {
                        val paint = mDrawFacility.getPaint(path.opt);
                        // Closed shapes are filled as well as outlined when the path asks for it.
                        if (path.isToFill()) {
                            paint.style = Paint.Style.FILL_AND_STROKE
                        }
                        mBufferPageCanvas!!.drawPath(this, paint);
                    }
                }
            } else if (path is SCPathCircle) {
                if (isNeedComplete || path.dirtyFlag) {
                    if ((path.rectF.top - bitmapDistanceToViewTop()) < mOriPointSize.height * mBufferPageNum &&
                            (path.rectF.bottom - bitmapDistanceToViewTop()) > 0
                    ) {
                        path.newCircle(-1f * mZoomedOffsetX + 0f, (-1f * bitmapDistanceToViewTop()) + 0f, mZoomScale, mBufferBitmapSize).apply {
                            val rect = this.rectF;
                            val startAngle = this.startAngle;
                            val swipeAngle = this.swipeAngle;
                            val paint = mDrawFacility.getPaint(path.opt);
                            if (path.fillOption) {
                                paint.style = Paint.Style.FILL;
                            }
                            // useCenter is false, so only the arc curve is drawn, with no wedge
                            // lines to the center.
                            mBufferPageCanvas!!.drawArc(rect, startAngle, swipeAngle, false, paint)
                        }
                    }
                }
            } else if (path is SCPathClearRect) {
                if (isNeedComplete || path.dirtyFlag) {
                    if ((path.rectF.top - bitmapDistanceToViewTop()) < mOriPointSize.height * mBufferPageNum &&
                            (path.rectF.bottom - bitmapDistanceToViewTop()) > 0
                    ) {
                        path.newClearRect(-1f * mZoomedOffsetX + 0f, (-1f * bitmapDistanceToViewTop()) + 0f, mZoomScale, mBufferBitmapSize).apply {
                            val rect = this.rectF;
                            // paintClear erases the rectangle's pixels in the buffer. Only paths
                            // earlier in the list are wiped, because later paths draw over the
                            // hole.
                            mBufferPageCanvas!!.drawRect(rect, paintClear)
                        }
                    }
                }
            } else if (path is SCPathImage) {
                if (isNeedComplete || path.dirtyFlag) {

                    if ((path.rectF.top - bitmapDistanceToViewTop()) < mOriPointSize.height * mBufferPageNum &&
                            (path.rectF.bottom - bitmapDistanceToViewTop()) > 0
                    ) {
                        var bitMap: Bitmap? = null;
                        path.newImage(-1f * mZoomedOffsetX + 0f, (-1f * bitmapDistanceToViewTop()) + 0f, mZoomScale, mBufferBitmapSize).apply {
                            // Code 0 loads a downloaded file from the local cache, and no image is
                            // drawn if that file is absent. Any other code loads a bundled asset.
                            if (path.imageCode == 0) {
                                val imageUrl = (path.imageUrl);
                                val cacheFile = FileUtils.getResourceFileFromUrl(imageUrl);
                                if (cacheFile.exists()) {
                                    bitMap = BitmapFactory.decodeFile(cacheFile.absolutePath);
                                }
                            } else {
                                bitMap = SCAssetsUtils.loadBitmapFromAssets(
                                        context,
                                        SCShapeData.getImageUrlWithCode(path.imageCode)
                                );
                                if (bitMap == null) {
                                    return@apply;
                                }
                            }

                            if (bitMap != null) {
                                // Converts radians to degrees for Canvas.rotate, for example π/2
                                // becomes 90.
                                val degree =
                                        (this.rotationRadian * 180 / Math.PI).toFloat();
                                // Rotates the canvas about the image rectangle's center so the
                                // bitmap is drawn turned in place.
                                mBufferPageCanvas!!.rotate(degree,((this.rectF.left + this.rectF.right) / 2),((this.rectF.top + this.rectF.bottom) / 2));
                                val drawTargetRect = this.rectF;
                                val paint = mDrawFacility.getPaint(this.opt);
                                mBufferPageCanvas!!.drawBitmap(
                                        bitMap!!,
                                        null,
                                        drawTargetRect,
                                        paint
                                )
                                // Undoes the rotation so later paths are drawn unrotated. Because
                                // of the early return above, this step runs only when a rotation
                                // was applied.
                                mBufferPageCanvas!!.rotate(-(this.rotationRadian * 180 / Math.PI).toFloat(),((this.rectF.left + this.rectF.right) / 2),((this.rectF.top + this.rectF.bottom) / 2));
                            }
                        }
                    }
                }
            }
            // The flag is cleared for every path, including paths outside the buffer window, so a
            // path skipped here is drawn again only on a later full refresh.
            path.dirtyFlag = false;
        }
        // Schedules onDraw so the updated buffer reaches the screen.
        invalidate();
    }

    /**
     * The CLEAR transfer mode makes any shape drawn with this paint erase pixels rather than paint
     * them.
     */
    private var paintClear = Paint().apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        mBufferPageBitmap?.apply {
            // Scales the bitmap height to the visible width. Since init makes the bitmap exactly
            // the visible width, this equals the bitmap height.
            val drawHeight = (mVisibleSize.width.toFloat() / width * height).toInt();
            val xStart = 0
            // Places the buffer at its distance from the drawing top, scaled by zoom and by the
            // ratio of visible width to the original width. With both widths equal and zoom 1, a
            // distance of 800 gives yStart 800.
            val yStart = (mVisibleSize.width.toFloat() / mOriPointSize.width * (bitmapDistanceToViewTop() * mZoomScale)).toInt();
            val xEnd = xStart + mVisibleSize.width
            val yEnd = yStart + drawHeight;

            val src = Rect(0, 0, width, height);
            val target = Rect(
                    xStart + mZoomedOffsetX,
                    yStart,
                    xEnd + mZoomedOffsetX,
                    yEnd
            )
            // Copies the whole buffer into the target rectangle, stretching it if the sizes
            // differ.
            canvas.drawBitmap(this, src, target, mBitmapPaint)

        }
    }

    private fun bitmapDistanceToViewTop(): Int {
        // With visibleDrawingHeight 800 the quarter-page margin is 200, so topOffset 1000 gives
        // 800. Offsets below 200 give 0, which pins the buffer to the top of the drawing.
        return max(0f, mTopOffset - (SCDrawingDefines.visibleDrawingHeight * (mBufferPageNum - 1)) / 2).toInt();
    }

    /**
     * After recycle the bitmap pixels are freed, and the null reference makes onDraw skip drawing.
     * The canvas is detached so it no longer refers to the recycled bitmap.
     */
    fun onDestroy() {
        mBufferPageBitmap?.recycle()
        mBufferPageBitmap = null;
        mBufferPageCanvas?.setBitmap(null);
    }
}
