/*
 * Draws a supplied bitmap at the top-left of the bitmap Glide passes in. It then strokes a
 * rectangle in the given colour and width around the supplied bitmap's bounds, and returns the
 * same input bitmap, now changed.
 */
package com.dalvator.imageloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class BlackboardTransformation(val bitmap: Bitmap,
                               val strokeWidth: Float,
                               val color: Int) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = color

        paint.strokeWidth = strokeWidth

        val canvas = Canvas(toTransform)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // The stroke is centred on the rectangle's edges, so with strokeWidth 4 only 2 px shows
        // inside the top and left edges.
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        return toTransform
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

    }
}
