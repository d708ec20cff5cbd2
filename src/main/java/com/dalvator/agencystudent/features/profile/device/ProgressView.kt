/*
 * Draws one round-capped arc whose sweep in degrees starts at the top and runs clockwise for
 * positive values. updateDegree sets the sweep and redraws, and updateColor sets the stroke color.
 * Measuring keeps the offered width and uses a 15dp height unless the height is exact.
 */
package com.dalvator.agencystudent.features.profile.device

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dalvator.common.utils.DisplayUtils

class ProgressView : View {
    companion object{
        /**
         * Inset in pixels on each side of the arc's bounds, which keeps the 25px stroke (12.5px
         * each side of the path) inside the view.
         */
        const val VIEW_WIDTH = 18f
    }
    private var mPaint =Paint()
    private val SECTION_COLORS = intArrayOf(Color.YELLOW, Color.RED)
    private var mDefaultColor =Color.parseColor("#4BC54D")
    private var mWidth=0
    private var mHeight=0
    /**
     * Sweep angle in degrees, passed straight to drawArc.
     */
    private var mCurrentDegree = 0f
    constructor(context: Context):this(context,null)
    constructor(context:Context,attrs: AttributeSet?):this(context,attrs,0)
    constructor(context: Context,attrs: AttributeSet?,defStyleAttrs:Int):super(context,attrs,defStyleAttrs){
        initPaint()
    }
    fun getMCurrentDegree():Float{
        return mCurrentDegree
    }
    /**
     * Unlike updateDegree, this does not invalidate, so the change shows only on the next draw.
     */
    fun setMCurrentDegree(currentDegree:Float){
        mCurrentDegree=currentDegree
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // drawArc measures 0 degrees at three o'clock, so rotating by -90 about the center makes
        // the arc start at twelve o'clock.
        canvas.rotate(-90f,mWidth/2f,mHeight/2f)
        // For a 200x100 view the bounds are 18,18 to 182,82; useCenter false draws only the
        // stroke.
        canvas.drawArc(RectF(VIEW_WIDTH,VIEW_WIDTH,(mWidth-VIEW_WIDTH),(mHeight-VIEW_WIDTH)),0f, mCurrentDegree,false,mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthModel=MeasureSpec.getMode(widthMeasureSpec)
        var widthSize=MeasureSpec.getSize(widthMeasureSpec)
        var heightModel=MeasureSpec.getMode(heightMeasureSpec)
        var heightSize=MeasureSpec.getSize(heightMeasureSpec)
        // An UNSPECIFIED width gives a width of 0, so nothing is visible.
        if (widthModel==MeasureSpec.EXACTLY||widthModel==MeasureSpec.AT_MOST){
            mWidth=widthSize
        }else{
            mWidth=0
        }
        // A wrap_content or unconstrained height becomes 15dp; only an exact height is honored.
        if (heightModel==MeasureSpec.AT_MOST||heightModel==MeasureSpec.UNSPECIFIED){
            mHeight= DisplayUtils.dp2px(context, 15f)
        }else{
            mHeight=heightSize
        }
        setMeasuredDimension(mWidth,mHeight)
    }

    private fun initPaint(){
        mPaint.isAntiAlias=true
        mPaint.strokeWidth=25f
        mPaint.style=Paint.Style.STROKE
        mPaint.strokeCap=Paint.Cap.ROUND
        mPaint.color=mDefaultColor
    }
    fun updateDegree(currentDegree:Float){
        mCurrentDegree=currentDegree
        invalidate()
    }
    /**
     * Takes effect at the next redraw, because this does not invalidate.
     */
    fun updateColor(color:Int){
        mDefaultColor=color
        mPaint.color= mDefaultColor
    }
}
