/*
 * Converts between dp, sp and pixels with the context's display metrics, and reads the screen size
 * and the status bar height in pixels.
 */
package com.dalvator.common.utils

import android.content.Context

/** Screen sizes and dp/sp to pixel conversions. */
object DisplayUtils {

    /**
     * Rounds half up: 1.5dp at density 3.0 gives 4.5 + 0.5 = 5px.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp2pxf(context, dp) + 0.5f).toInt()

    fun dp2pxf(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    fun px2dp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, sp: Float): Int = (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    fun getScreenWidthPixels(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeightPixels(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's status_bar_height dimen; the result is 0 when the platform has
        // no such resource.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
