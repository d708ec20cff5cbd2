/*
 * Shrinks an image file so its longer side is at most 2048 px and paints it onto a white ARGB_8888
 * bitmap. It then rotates it by the EXIF orientation and JPEG-encodes it, lowering quality until
 * it is at most 500 KB or quality reaches 10. lowCompress is the entry point: it gets the target
 * path from BaseCommonContext.getCompressPath and returns that path even if the work threw.
 * lowCompressBmpToFile does the steps in order and recycles each bitmap once the next one exists.
 */
package com.dalvator.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.util.Log
import android.util.Size

import com.dalvator.common.BaseCommonContext

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 图片压缩工具类
 */
object ImageCompressorUtil {

    /**
     * Limit for the longer side, in pixels.
     */
    private const val IMAGE_MAX_LENGTH = 2048

    /**普通压缩最大值 500kb*/
    private const val lowCompressMaxSize = 500 * 1024

    /**普通压缩 */
    fun lowCompress(path: String, context: Context): String? {
        // The destination path is returned whether or not compression succeeded; failures are only
        // printed.
        val destPath = BaseCommonContext.getCompressPath(path)
        val srcFile = File(path)
        Log.e("compress", "this is file size ${srcFile.length()}")
        try {
            lowCompressBmpToFile(
                path, File(destPath), context
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return destPath
    }

    /**普通压缩 bitmap */
    @Throws(IOException::class)
    fun lowCompressBmpToFile(srcPath: String, destFile: File, context: Context): Size {

        /**
         *  普通压缩需要压缩的宽度值
         */
        val lowNeedCompressedSize = IMAGE_MAX_LENGTH

        /**获取图片宽高*/
        val newOpts = BitmapFactory.Options()
        // This first decode fills only outWidth and outHeight, without allocating pixels.
        newOpts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(srcPath, newOpts)
        var w = newOpts.outWidth.toFloat()
        var h = newOpts.outHeight.toFloat()

        /**获取缩放比例*/
        var scaleRatio = 0
        val decodeOpts = BitmapFactory.Options()
        decodeOpts.inJustDecodeBounds = false
        //采样率：数值越大，同一图片的 原图分辨率= 压缩分辨率 * 采样率*采样率

        val bm: Bitmap?
        bm = if (w > lowNeedCompressedSize || h > lowNeedCompressedSize) {
            if (w > h) {
                // The sample size is the truncated ratio. For example, 4000x3000 gives 4000 / 2048
                // = 1.95, so 1, and the exact scale below then makes it 2048x1536.
                scaleRatio = (w / lowNeedCompressedSize).toInt()
                decodeOpts.inSampleSize = scaleRatio
                val bitmap = BitmapFactory.decodeFile(srcPath, decodeOpts)
                h = (h / (w.toDouble() / lowNeedCompressedSize)).toInt().toFloat()
                w = lowNeedCompressedSize.toFloat()
                // createScaledBitmap can return the same instance, so the decoded bitmap is
                // recycled only when it differs.
                Bitmap.createScaledBitmap(
                    bitmap, w.toInt(),
                    h.toInt(),
                    false
                ).also {
                    //回收之前的bitmap,节省空间
                    if (it !== bitmap) bitmap.recycle()
                }
            } else {
                scaleRatio = (h / lowNeedCompressedSize).toInt()
                decodeOpts.inSampleSize = scaleRatio
                val bitmap = BitmapFactory.decodeFile(srcPath, decodeOpts)
                w = (w / (h.toDouble() / lowNeedCompressedSize)).toInt().toFloat()
                h = lowNeedCompressedSize.toFloat()
                Bitmap.createScaledBitmap(
                    bitmap, w.toInt(),
                    h.toInt(),
                    false
                ).also {
                    //回收之前的bitmap,节省空间
                    if (it !== bitmap) bitmap.recycle()
                }
            }
        } else {
            // An image within 2048 on both sides is decoded at full size.
            scaleRatio = 1
            decodeOpts.inSampleSize = scaleRatio
            BitmapFactory.decodeFile(srcPath, decodeOpts)

        }

        /**绘制到白色背景上*/
        var bitmap = Bitmap.createBitmap(
            bm!!.width,
            bm.height, Bitmap.Config.ARGB_8888
        )
        // Transparent pixels end up white, since JPEG carries no alpha. The source and target
        // rects are the same size, so nothing is scaled here.
        val c = Canvas(bitmap)
        //白色背景
        c.drawColor(Color.WHITE)
        c.drawBitmap(
            bm, Rect(0, 0, bm.width, bm.height),
            Rect(0, 0, bitmap.width, bitmap.height), null
        )
        //回收之前的bitmap,节省空间
        bm.recycle()
        val degree = getPicRotate(srcPath)
        /** 把图片旋转为正的方向*/
        val result: Bitmap?
        result = if (degree > 0) {
            val matrix = Matrix()
            matrix.setRotate(degree.toFloat())
            // With a 90 or 270 degree rotation the width and height swap, and the returned Size
            // shows the swapped values.
            Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, true
            )
        } else {
            bitmap
        }
        /**边长压缩到最大IMAGE_MAX_LENGTH，仍大于lowCompressMaxSize则进行质量压缩，质量最低为10*/
        val baos = ByteArrayOutputStream()
        // Quality starts at 100 and then steps through 90, 80 and so on. At 10 the image is
        // encoded once more and the loop stops even if it is still over the limit, which allows at
        // most nine re-encodes.
        var options = 100
        result.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        while (baos.toByteArray().size > lowCompressMaxSize) //循环判断如果压缩后图片是否大于所控制大小,大于继续压缩
        {
            baos.reset() //重置baos即清空baos
            options -= 10 //每次都减少10
            if (options == 10) {
                result.compress(Bitmap.CompressFormat.JPEG, options, baos) //质量降到10时压缩后结束
                break
            }
            result.compress(Bitmap.CompressFormat.JPEG, options, baos) //这里压缩options%，把压缩后的数据存放到baos中
        }
        val reulstWidth = result.width
        val resultHeight = result.height
        // Width and height are read before the finally block recycles result.
        val fos = FileOutputStream(destFile)
        try {
            fos.write(baos.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos.flush()
            fos.close()
            //回收之前的bitmap,节省空间
            result.recycle()
        }
        return Size(reulstWidth, resultHeight)
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF orientations, and 0 for a missing or unreadable
     * tag and for every other orientation, including flips.
     */
    private fun getPicRotate(path: String): Int {
        try {
            val exifInterface: ExifInterface = try {
                ExifInterface(path)
            } catch (e: IOException) {
                e.printStackTrace()
                return 0
            }
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> return 90
                ExifInterface.ORIENTATION_ROTATE_180 -> return 180
                ExifInterface.ORIENTATION_ROTATE_270 -> return 270
            }
        } catch (ignored: Throwable) {

        }
        return 0
    }

    private fun getLowCompressScale(w: Float, size: Float): Float {
        // Rounds the ratio to the nearest whole number; for example, 3000 / 2048 = 1.46 gives 1.
        return Math.round((w / size).toDouble()).toFloat()
    }

    private fun getScale(w: Float, size: Float): Float {
        // Takes the ceiling of the ratio, then the power of two at or above it; for example, 5000
        // / 2048 = 2.44 gives 3, then 4.
        return getRate(Math.ceil((w / size).toDouble()).toInt()).toFloat()
    }

    private fun getHeight(s: Float, h: Int): Int {
        return (h * s).toInt()
    }

    /**
     * Returns the smallest power of two at or above i, with 1 for i < 1. For i = 5, j goes 2, 4,
     * 8, so the result is 8.
     */
    private fun getRate(i: Int): Int {
        if (i < 1) {
            return 1
        }
        var j = 1
        var k = 0
        while (i > j) {
            j = 2 shl k
            k++
        }
        return j
    }
}
