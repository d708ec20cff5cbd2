/*
 * Decodes an existing file into a Bitmap, returning null when it is missing, undecodable or
 * decoding throws.
 */
package com.dalvator.common.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

fun File.toBitmap(): Bitmap? {
    try {
        if (exists()) {
            return BitmapFactory.decodeFile(absolutePath)
        }
    } catch (e: Exception) {
    }
    return null
}
