/*
 * Glide bitmap transformation that copies the loaded image onto a same-sized ARGB_8888 bitmap
 * taken from the pool and strokes a rectangle of the given color along its edges, with a disk
 * cache key that varies with border width and color.
 */
package com.dalvator.common.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BorderTransformationWidthGlide(
    val customBorderWidth: Float,
    val color: Int
) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {

        // 创建画笔
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = color
        // The stroke is centred on the rectangle's edges, so the outer half falls outside the
        // bitmap and is clipped; a width of 8f shows about 4 px of border.
        paint.strokeWidth = customBorderWidth  // 边框宽度

        // 创建新的 Bitmap
        val output = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // 绘制原始图片
        canvas.drawBitmap(toTransform, 0f, 0f, null)

        // 绘制边框
        canvas.drawRect(
            0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat(), paint
        )

        return output
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Class name, width and color all go into the key, so each combination is cached
        // separately.
        messageDigest.update("${javaClass.name};$customBorderWidth;$color".toByteArray(Charsets.UTF_8))
    }
}
