/*
 * A centered TextView that draws a 5-pixel blue ring for progress from 0 to 1 and shows the value
 * as a whole percentage. setProgress stores the value and invalidates the view. onDraw sweeps an
 * arc of 360 * progress degrees clockwise from the 3 o'clock position. onSizeChanged must run
 * before the first draw because it creates the arc bounds.
 */
package com.dalvator.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * 带圆形进度条的TextView
 */
class RoundProgressTextView : androidx.appcompat.widget.AppCompatTextView {

    private val paint = Paint()
    private var progress = 0F
    private lateinit var areaRect: RectF

    constructor(context: Context) : super(context) {
        gravity = Gravity.CENTER
        paint.setColor(Color.BLUE)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 5F
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        gravity = Gravity.CENTER
        paint.setColor(Color.BLUE)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 5F
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        gravity = Gravity.CENTER
        paint.setColor(Color.BLUE)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 5F
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A 3-pixel inset keeps the 5-pixel stroke, which is centered on the oval, inside the
        // view.
        areaRect = RectF(3F, 3F, w - 3F, height - 3F)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawArc(areaRect, 0F, 360 * progress, false, paint)
    }

    /**
     * 设置进度
     * @param newProgress 0F 至 1F
     */
    fun setProgress(newProgress: Float) {
        // Only the upper bound is clamped. The label truncates, so 0.456 shows 45%.
        progress = if (newProgress > 1F) {
            1F
        } else {
            newProgress
        }
        text = "${(progress * 100).toInt()}%"
        invalidate()
    }
}
