/*
 * Opens a file from the app's assets and decodes it into a Bitmap, returning null when opening or
 * decoding fails.
 */
package com.dalvator.agencystudent.features.liveclass.draw.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.InputStream

object SCAssetsUtils {
    fun loadBitmapFromAssets(context: Context, filePath:String):Bitmap?{
        var bitmap:Bitmap? = null;
        val assets = context.getAssets()
        var inputStream: InputStream? = null;
        // The finally block closes the stream even after the early return inside try; any
        // exception is printed and swallowed, so the method falls through and returns the
        // still-null bitmap.
        try {
            inputStream = assets.open(filePath)
            bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()

        }
        return bitmap;
    }
}
