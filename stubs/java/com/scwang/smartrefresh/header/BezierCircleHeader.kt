// Stand-in for com.scwang.smartrefresh.header.BezierCircleHeader of SmartRefreshLayout 1.x (header module): a refresh
// header drawn as a filled band in the first primary colour with a round ball in the second.
package com.scwang.smartrefresh.header

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshHeader

class BezierCircleHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), RefreshHeader {

    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1E88E5.toInt() }
    private val ballPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    override fun getView(): View = this

    override fun setPrimaryColors(vararg colors: Int) {
        if (colors.isNotEmpty()) {
            backPaint.color = colors[0]
        }
        if (colors.size > 1) {
            ballPaint.color = colors[1]
        }
        invalidate()
    }

    /**
     * Static here; the library header animates while pulled and refreshing.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backPaint)
        val radius = minOf(width, height) / 5f
        canvas.drawCircle(width / 2f, height / 2f, radius, ballPaint)
    }
}
