/*
 * Draws a stroked, anti-aliased ring arc that starts at the top and sweeps mCurrentDegree degrees
 * clockwise. updateDegree changes the sweep and triggers a redraw.
 */
package com.dalvator.agencystudent.features.liveclass.panels.countdown

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dalvator.common.utils.DisplayUtils

class SCCountdownMaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * A sweep of 360 draws the full ring, and 0 draws nothing.
     */
    var mCurrentDegree: Float = 360f
    private var mPaint = Paint()
    private val SECTION_COLORS = intArrayOf(Color.YELLOW, Color.RED)

    init {
        initPaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Rotating by -90° about the centre moves the arc's 0° start from 3 o'clock to 12 o'clock.
        canvas.rotate(-90f, mWidth / 2f, mHeight / 2f)
        // The oval is inset 18 px on every side, and the 25 px stroke is centred on it, so half
        // the stroke (12.5 px) stays inside the view bounds.
        canvas.drawArc(RectF(+VIEW_WIDTH, VIEW_WIDTH, (mWidth - VIEW_WIDTH), (mHeight - VIEW_WIDTH)), 0f, mCurrentDegree, false, mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // The width is the parent's size unless the spec is UNSPECIFIED, in which case it is 0.
        // The height is 15 dp unless the spec is EXACTLY.
        mWidth = if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            widthSize
        } else {
            0
        }

        mHeight = if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            DisplayUtils.dp2px(context, 15f)
        } else {
            heightSize
        }

        setMeasuredDimension(mWidth, mHeight)
    }

    fun updateDegree(currentDegree: Float) {
        mCurrentDegree = currentDegree
        invalidate()
    }

    private fun initPaint() {
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = (VIEW_WIDTH + 7)
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.parseColor("#cc18B1FF")
    }

    companion object {
        const val VIEW_WIDTH = 18f
    }
}
