/*
 * Draws an image clipped to a rounded rectangle and then strokes a matching rounded border on top.
 * The corner radius, border width and border colour come from RoundCornerImageView XML attributes,
 * read once in init into fields and a shared Paint. onDraw uses these on every frame, and the
 * showImage overloads hand image loading to the loadUserIcon extension.
 */
package com.dalvator.agencystudent.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.UserInfoEntity
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.utils.DisplayUtils

/**
 * 带圆角的ImageView
 */
class RoundCornerImageView(context: Context, attributeSet: AttributeSet?) :
    AppCompatImageView(context, attributeSet) {
    private var mCornerDimenRes = 0f
    private var mBorderWidth = 0f
    private var mBorderColor = 0
    private lateinit var paint: Paint
    private val mContext: Context
    private var userIconSize = 0

    init {
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.RoundCornerImageView)
        // getDimension returns pixels, so the 2f radius and 1f width defaults are raw pixels, not
        // dp.
        mCornerDimenRes = typedArray.getDimension(R.styleable.RoundCornerImageView_corner_dimension, 2f)
        mBorderWidth = typedArray.getDimension(R.styleable.RoundCornerImageView_border_width, 1f)
        mBorderColor = typedArray.getColor(R.styleable.RoundCornerImageView_border_color, 0xdcdee0)

        //设置边框
        paint = Paint()
        with(paint) {
            this.color = mBorderColor
            style = Paint.Style.STROKE
            // CornerPathEffect rounds the stroked path's corners with the same radius as the clip,
            // so the border follows the clipped outline.
            this.pathEffect = CornerPathEffect(mCornerDimenRes)
            strokeWidth = mBorderWidth
        }
        mContext = context
        userIconSize = DisplayUtils.dp2px(context, 60f)
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    fun showImage(userInfo: UserInfoEntity?) {
        // A null userInfo gives a null address, which is passed to loadUserIcon as is.
        val image_file_addr = userInfo?.image_file_addr
        this.loadUserIcon(image_file_addr)
    }
    fun showImage(url:String?) {
        this.loadUserIcon(url)
    }
    /**
     *
     * 绘制圆角
     * */
    override fun onDraw(canvas: Canvas?) {
        // A new Path is built on each draw from the current width and height, so the clip tracks
        // size changes.
        val path = Path()
        path.addRoundRect(
            RectF(0f, 0f, this.width.toFloat(), this.height.toFloat()), mCornerDimenRes, mCornerDimenRes,
            Path.Direction.CW
        )
        // Clipping before super.onDraw is what cuts the image to the rounded shape; the clip is
        // still active for the border, so roughly half of a centred stroke falls outside and a 1px
        // border shows about 0.5px.
        canvas?.clipPath(path)
        super.onDraw(canvas)
        canvas?.drawPath(path, paint)
    }

}
