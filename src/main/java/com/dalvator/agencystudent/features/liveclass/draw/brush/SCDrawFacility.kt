/*
 * Builds and configures Paint objects for whiteboard strokes from a brush option's color, mode and
 * width. init must run before any chalk brush is requested: it loads the two default chalk texture
 * shaders and stores the Context that later texture lookups use. getPaint picks the eraser paint
 * for the clear color and the line paint otherwise, then adjust resets and reconfigures it. Both
 * paints are therefore reused and changed on every call. Chalk modes draw with tiled texture
 * shaders, recolored per color string and cached in two maps.
 */
package com.dalvator.agencystudent.features.liveclass.draw.brush

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.common.utils.BitmapUtils
import com.dalvator.common.utils.DisplayUtils

class SCDrawFacility {

    private val mLinePathEffect: PathEffect = PathEffect()
    /**
     * Fallback stroke width for line and highlighter width types that have no case of their own:
     * 1.5 dp converted to pixels once, at construction, through the application context.
     */
    private val mLinePathStrokeWidth: Int = DisplayUtils.dp2px(StudentApplication.application, 1.5f)
    /**
     * Dash intervals alternate on and off lengths in pixels: 2 on and 5 off here, and 5 on and 10
     * off for the sparser effect below.
     */
    private val mDashPathEffect: DashPathEffect =
        DashPathEffect(floatArrayOf(2f, 5f), 0f)
    private val mMoreDashPathEffect: DashPathEffect =
        DashPathEffect(floatArrayOf(5f, 10f), 0f)
    private lateinit var mChalkOuterColor0BmpShader: BitmapShader
    private lateinit var mChalkInnerColor0BmpShader: BitmapShader
    private lateinit var mContext: Context
    /**
     * Caches texture shaders by color string. A color whose recoloring failed is stored with the
     * default shader, so each color is decoded at most once.
     */
    private val mMapOfBipShaderForChalkOuter =
        HashMap<String, BitmapShader?>()
    private val mMapOfBipShaderForChalkInner =
        HashMap<String, BitmapShader>()


    private val mLinePaint: Paint = Paint().also {
        it.color = Color.BLACK
        it.style = Paint.Style.STROKE
        it.strokeJoin = Paint.Join.MITER
        it.strokeCap = Paint.Cap.ROUND
        it.isAntiAlias = true
    }

    /**
     * The CLEAR transfer mode makes strokes wipe the pixels they cover to transparent instead of
     * painting over them.
     */
    private val mEraserPaint: Paint = Paint().also {
        it.isAntiAlias = true
        it.isDither = true
        it.style = Paint.Style.STROKE
        it.strokeCap = Paint.Cap.ROUND
        it.strokeJoin = Paint.Join.ROUND
        it.color = 0
        it.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }


    /**
     * The lateinit shaders and context set here are needed by the chalk modes in adjust, which
     * throw if this has not run. ARGB_8888 keeps the textures' alpha channel.
     */
    fun init(context: Context) {
        mContext = context
        val mResources = mContext.resources
        val opts = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888
        mChalkInnerColor0BmpShader = BitmapShader(
            BitmapFactory.decodeResource(
                mResources, R.drawable.live_class_pen_chalk_inner_color0, opts
            ), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
        )
        mChalkOuterColor0BmpShader = BitmapShader(
            BitmapFactory.decodeResource(
                mResources, R.drawable.live_class_pen_chalk_outner_color0, opts
            ), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
        )
    }

    /**
     * Returns one of two shared Paint instances. A later call reconfigures the same object, so a
     * caller holding the result sees it change.
     */
    fun getPaint(brushOpt: SCBrushOpt): Paint {
        return if (brushOpt.color == SCBrushColor.SCBrushColorClear) {
            adjust(
                mEraserPaint,
                brushOpt.color,
                brushOpt.mode,
                brushOpt.width
            )
        } else {
            adjust(
                mLinePaint,
                brushOpt.color,
                brushOpt.mode,
                brushOpt.width
            )
        }
    }


    /** 作用：粉笔外层**/
    private fun getBitmapShadeForChalkOuter(colorString: String): BitmapShader? {
        // A cache hit returns the stored shader, including a default fallback cached for an
        // earlier failed recolor.
        if (mMapOfBipShaderForChalkOuter.containsKey(colorString)) {
            return mMapOfBipShaderForChalkOuter[colorString]
        }
        val bitmap = BitmapFactory.decodeResource(
            mContext.resources,
            R.drawable.live_class_pen_chalk_outner_color0
        )
        // Recolors the decoded default texture to colorString. A null result falls back to the
        // default outer shader, which is then cached under this color.
        val normalBitmap = BitmapUtils.replaceBitmapColor(bitmap, colorString)

        if (normalBitmap == null) {
            mMapOfBipShaderForChalkOuter[colorString] = mChalkOuterColor0BmpShader
            return mChalkOuterColor0BmpShader

        } else {
            val bitmapShader1 =
                BitmapShader(normalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            mMapOfBipShaderForChalkOuter[colorString] = bitmapShader1
            return bitmapShader1

        }
    }

    /*** 作用：粉笔笔芯** */
    private fun getBitmapShadeForChalkInner(colorString: String): BitmapShader? {
        // Same caching and fallback as the outer lookup, using the inner texture and the default
        // inner shader.
        if (mMapOfBipShaderForChalkInner.containsKey(colorString)) {
            return mMapOfBipShaderForChalkInner[colorString]
        }
        val bitmap =
            BitmapFactory.decodeResource(
                mContext.resources,
                R.drawable.live_class_pen_chalk_inner_color0
            )
        val normalBitmap = BitmapUtils.replaceBitmapColor(bitmap, colorString)
        if (normalBitmap == null) {
            mMapOfBipShaderForChalkInner.put(colorString, mChalkInnerColor0BmpShader)
            return mChalkInnerColor0BmpShader
        } else {
            val bitmapShader1 =
                BitmapShader(normalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            mMapOfBipShaderForChalkInner[colorString] = bitmapShader1
            return bitmapShader1
        }
    }


    private fun adjust(
        paintT: Paint,
        brushColor: SCBrushColor,
        brushMode: SCBrushMode,
        brushWidth: SCBrushWidthType
    ): Paint {
        // Resets shared state first, so that a shader, path effect or alpha left by an earlier
        // chalk or dash brush does not carry over.
        paintT.style = Paint.Style.STROKE
        paintT.shader = null
        paintT.pathEffect = null
        paintT.alpha = 255
        // Setting the color also replaces the 255 alpha above with the color's own alpha. The
        // chalk modes then override alpha afterwards.
        paintT.color =
            if (brushColor == SCBrushColor.SCBrushColorClear) 0 else brushColor.color
        // The 2 px default reaches strokeWidth only in DASH with an unmatched width type; chalk
        // and FILL leave strokeWidth as the previous call set it.
        var lineWidth = 2f
        when (brushMode) {
            SCBrushMode.CHALK_OUTER -> {
                // hexString is asserted non-null, so a chalk color without one throws. Alpha 76 is
                // about 30% opacity here, and 102 is about 40% for the inner layer.
                paintT.shader = getBitmapShadeForChalkOuter(brushColor.hexString!!)
                paintT.style = Paint.Style.FILL
                paintT.alpha = 76
            }


            SCBrushMode.CHALK_INNER -> {
                paintT.shader = getBitmapShadeForChalkInner(brushColor.hexString!!)
                paintT.style = Paint.Style.FILL
                paintT.alpha = 102
            }


            // A very thin width with FILL style; these modes depend on the drawn path's shape
            // rather than on stroke width.
            SCBrushMode.WRITING_BRUSH, SCBrushMode.GOOSE_FEATHER, SCBrushMode.PEN -> {
                lineWidth = 0.2f
                paintT.strokeWidth = lineWidth
                paintT.style = Paint.Style.FILL
            }


            SCBrushMode.HIGHLIGHTER -> {
                // Widths scale with the visible drawing width. For example, 1230 px with
                // BRUSH_WIDTH_HIGHLIGHT gives 1230 / 41 = 30 px. GRID is fixed at 1 px, and other
                // types use the 1.5 dp fallback.
                when (brushWidth) {
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 20f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 27f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 41f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 82f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 123f
                    SCBrushWidthType.BRUSH_WIDTH_LINE_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 260f
                    SCBrushWidthType.BRUSH_WIDTH_LINE_VERY_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 130f
                    SCBrushWidthType.BRUSH_WIDTH_GRID -> lineWidth =
                        1f
                    else -> lineWidth =
                        mLinePathStrokeWidth.toFloat()
                }
                paintT.strokeWidth = lineWidth
                // A bare PathEffect adds no dashing, so the stroke is drawn solid.
                paintT.pathEffect = mLinePathEffect
            }


            SCBrushMode.LINE -> {
                // Uses the same width table as the highlighter case, with the same 1.5 dp
                // fallback.
                when (brushWidth) {
                    SCBrushWidthType.BRUSH_WIDTH_LINE_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 260f
                    SCBrushWidthType.BRUSH_WIDTH_LINE_VERY_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 130f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 20f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 27f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 41f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 82f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 123f
                    SCBrushWidthType.BRUSH_WIDTH_GRID -> lineWidth =
                        1f
                    else -> lineWidth =
                        mLinePathStrokeWidth.toFloat()
                }
                paintT.strokeWidth = lineWidth
                paintT.pathEffect = mLinePathEffect
            }

            SCBrushMode.DASH -> {
                // There is no GRID case and the else branch is empty, so unmatched width types
                // keep the 2 px default instead of the 1.5 dp fallback.
                when (brushWidth) {
                    SCBrushWidthType.BRUSH_WIDTH_LINE_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 260f
                    SCBrushWidthType.BRUSH_WIDTH_LINE_VERY_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 130f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 20f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 27f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 41f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 82f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL -> lineWidth =
                        SCDrawingDefines.visibleDrawingWidth / 123f
                    else -> {
                    }
                }
                paintT.strokeWidth = lineWidth
                paintT.pathEffect = mDashPathEffect
            }


            SCBrushMode.MORE_DASH -> {
                // The width is fixed at 2 px whatever brushWidth is.
                lineWidth = 2f
                paintT.strokeWidth = lineWidth
                paintT.pathEffect = mMoreDashPathEffect
            }

            // Only the style changes. Width and join stay as earlier calls left them, and modes
            // without a case keep just the reset state and the color.
            SCBrushMode.FILL -> {
                paintT.style = Paint.Style.FILL
            }

            else -> {
            }

        }
        return paintT
    }

}
