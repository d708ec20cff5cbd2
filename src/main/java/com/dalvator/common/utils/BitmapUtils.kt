package com.dalvator.common.utils

import android.graphics.Bitmap
import android.graphics.Color

object BitmapUtils {

    /**
     * A copy of the bitmap in another colour: every pixel takes the colour's red, green and blue
     * and keeps its own alpha, scaled by the colour's alpha, so the shape and texture stay.
     * colorString is hex AARRGGBB or RRGGBB, with or without "#"; null when it is no colour.
     */
    fun replaceBitmapColor(bitmap: Bitmap, colorString: String): Bitmap? {
        val color = try {
            // Color.parseColor throws IllegalArgumentException for anything not a colour, which
            // maps to null.
            Color.parseColor(if (colorString.startsWith("#")) colorString else "#$colorString")
        } catch (e: IllegalArgumentException) {
            return null
        }
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // The target's alpha is dropped here and applied per pixel below.
        val rgb = color and 0x00FFFFFF
        val colorAlpha = Color.alpha(color)
        for (i in pixels.indices) {
            // Pixel alpha 200 with colour alpha 128 gives 200 * 128 / 255 = 100. The result never
            // exceeds 255, so it fits the top byte.
            val alpha = Color.alpha(pixels[i]) * colorAlpha / 255
            pixels[i] = (alpha shl 24) or rgb
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
