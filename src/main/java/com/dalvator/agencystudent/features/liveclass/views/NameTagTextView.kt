/*
 * Draws the view's text in black at 13sp, padded with two spaces on each side and centered
 * horizontally. A gray dashed line fills the width to the left of the text and another fills it to
 * the right, both at the same height.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.dalvator.common.utils.DisplayUtils

class NameTagTextView(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    val bounds = Rect()
    val textPaint = Paint()

    /**
     * Copies textPaint as it stands on first use, then sets a gray, 1px stroke with dashes of 5px
     * on and 5px off.
     */
    val dashPaint by lazy {
        Paint(textPaint).apply {
            this.pathEffect = DashPathEffect(floatArrayOf(5f, 5f), 0f)
            this.color = Color.GRAY
            this.strokeWidth = 1f
        }
    }

    // Draws the text centered with a dashed line on both sides
    override fun onDraw(canvas: Canvas?) {
        val mText = "  $text  "
        textPaint.apply {
            textSize = DisplayUtils.sp2px(context, 13f).toFloat()
            color = Color.BLACK
        }.getTextBounds(mText, 0, mText.lastIndex, bounds)
        val textWidth = textPaint.measureText(mText)
      // Left x of the text. For example, a width of 200 and a textWidth of 80 give 60, and the
      // right-hand dashed line then starts at 60 + 80 = 140.
      val centerRect= (width / 2) - textWidth/2
        canvas?.drawText(
            mText,
            centerRect,
            height - bounds.height() / 2f,
            textPaint
        )
        // Both dashed lines use this y, so they sit at one level beside the text.
        val h=height-bounds.height()+2f
        canvas?.drawLine(0f,h,centerRect,h,dashPaint)
        canvas?.drawLine(centerRect+textWidth,h,width.toFloat(),h,dashPaint)
    }
}
