/*
 * Draws a span's text in white over a filled rectangle with slightly rounded corners in a chosen
 * background color. Android calls getSize first, which stores the padded width in mWidth, and draw
 * then reads that field, so draw depends on an earlier getSize for the same text. The background
 * color is settled once at construction: a color resource wins over a raw color int, and with
 * neither set the common default color is kept.
 */
package com.dalvator.common.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

import androidx.core.content.ContextCompat

import com.dalvator.common.R
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.utils.DisplayUtils

import kotlin.math.abs

class MyFontBackGroundSpan(val context:Context,val bgColorResId:Int? = null,val bgColorInt:Int? = null):ReplacementSpan() {

    private var mWidth:Float = 0f
    private var mBgColor:Int = ContextCompat.getColor(context,R.color.color_course_temp_bg)

    init {
        when {
            bgColorResId != null -> {
                mBgColor = context.getColorExt(bgColorResId)
            }
            bgColorInt != null -> {
                mBgColor = bgColorInt
            }
        }
    }

    override fun getSize(paint:Paint,text:CharSequence?,start:Int,end:Int,fm:Paint.FontMetricsInt?):Int {
        // Adds 10dp to the text width. draw takes 5dp back off the rectangle and starts the text
        // 2.5dp in, so the box has 2.5dp of padding on each side and 5dp of empty space after it.
        mWidth = paint.measureText(text,start,end) + DisplayUtils.dp2px(context,10f)
        return mWidth.toInt()
    }

    override fun draw(canvas:Canvas,text:CharSequence?,start:Int,end:Int,x:Float,top:Int,y:Int,bottom:Int,paint:Paint) {
        val mColor:Int = paint.color
        //画笔样式  文字背景是一个实心圆角矩形
        paint.style = Paint.Style.FILL
        paint.color = mBgColor

        //处理底色大小
        val irregularity =
            (bottom - top - (abs(paint.fontMetrics.top) + abs(paint.fontMetrics.bottom)))
        // irregularity is the line height minus the glyph height. For example, a 60px line with
        // fontMetrics top -36 and bottom 9 gives 15, so distance 5 insets the box 5px at top and
        // bottom and raises the baseline by 5px.
        val distance: Float = irregularity / 3f


        val rectF = RectF(
            x, top + distance, x + mWidth - DisplayUtils.dp2px(context,5f), bottom - distance
        )

        canvas.drawRoundRect(rectF,DisplayUtils.dp2pxf(context,1f), DisplayUtils.dp2pxf(context,1f), paint)

        //画文字
        paint.color = Color.WHITE
        canvas.drawText(text, start, end, x + DisplayUtils.dp2px(context,2.5f), y-distance, paint)
    }
}
