// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.x (pull-to-refresh
// container): hosts its content child and, above it out of sight, the header made by the default header creator.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Places the content child at the top and keeps the header made by the default creator just above
 * it, out of sight. It handles no touches, so the header is never pulled into view and no refresh
 * ever starts, unlike SmartRefreshLayout, which drags the header down as the content is pulled.
 */
class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs), RefreshLayout {

    private var header: RefreshHeader? = null
    private var primaryColors: IntArray? = null
    private var headerHeightPx = dp(100f)

    init {
        val creator = defaultHeaderCreator
        if (creator != null) {
            val made = creator.createRefreshHeader(context, this)
            header = made
            primaryColors?.let { made.setPrimaryColors(*it) }
            addView(made.getView(), 0, LayoutParams(LayoutParams.MATCH_PARENT, headerHeightPx))
        }
    }

    override fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout {
        val colors = IntArray(primaryColorId.size) { ContextCompat.getColor(context, primaryColorId[it]) }
        primaryColors = colors
        header?.setPrimaryColors(*colors)
        return this
    }

    override fun setHeaderHeight(heightDp: Float): RefreshLayout {
        headerHeightPx = dp(heightDp)
        header?.getView()?.let { view ->
            view.layoutParams = view.layoutParams.also { it.height = headerHeightPx }
        }
        return this
    }

    private fun isHeader(child: View): Boolean = child === header?.getView()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var contentWidth = 0
        var contentHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (isHeader(child)) {
                child.measure(
                    getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, LayoutParams.MATCH_PARENT),
                    MeasureSpec.makeMeasureSpec(headerHeightPx, MeasureSpec.EXACTLY)
                )
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                contentWidth = maxOf(contentWidth, child.measuredWidth)
                contentHeight = maxOf(contentHeight, child.measuredHeight)
            }
        }
        setMeasuredDimension(
            resolveSize(contentWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (isHeader(child)) {
                // At rest the header sits just above the visible area.
                child.layout(paddingLeft, paddingTop - child.measuredHeight, paddingLeft + child.measuredWidth, paddingTop)
            } else {
                child.layout(paddingLeft, paddingTop, paddingLeft + child.measuredWidth, paddingTop + child.measuredHeight)
            }
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = LayoutParams(context, attrs)

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    companion object {
        private var defaultHeaderCreator: DefaultRefreshHeaderCreator? = null

        /** The creator is used by every SmartRefreshLayout made afterwards. */
        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            defaultHeaderCreator = creator
        }
    }
}
