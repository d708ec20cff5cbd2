/*
 * Caches decoded bitmaps for the live class in one LruCache whose budget is an eighth of the VM's
 * maximum heap, measured in bytes. A lookup hashes the given string with md5 and tries memory
 * first, then a file that FileUtils locates from that hash, and stores any decoded bitmap back in
 * memory. Resource bitmaps reuse the same path and decode from resources on a miss.
 */
package com.dalvator.agencystudent.features.liveclass.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.md5
import com.dalvator.common.extensions.toBitmap
import com.dalvator.common.utils.Logger
import java.io.File

class LiveClassImageLoader private constructor() {
    /**
     * Example: a 256 MB maximum heap gives a 32 MB budget, and sizeOf below makes each entry count
     * by its byteCount.
     */
    private var lruCache: LruCache<String, Bitmap> = CustomLruCache((Runtime.getRuntime().maxMemory() / 8).toInt())

    companion object {
        private val imageLoader by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = {
                LiveClassImageLoader()
            }
        )

        fun getInstance(): LiveClassImageLoader {
            return imageLoader
        }
    }

    /**
     * Nothing is downloaded: a miss in memory and on disk, or a file that does not decode, returns
     * null.
     */
    fun get(url: String): Bitmap? {
        //现在仅从本地磁盘加载
        val key = url.md5()
        var bitmap: Bitmap? = lruCache[key]
        if (bitmap == null) {
            val resourcePathFromKey = FileUtils.getResourcePathFromKey(key)
            val localFile = File(resourcePathFromKey)
            if (localFile.exists()) {
                Logger.d("准备加载本地图片 url=$url")
                bitmap = localFile.toBitmap()

                //本地加载的bitmap同样放入内存缓存
                bitmap?.apply {
                    lruCache.put(key, this)
                }

                Logger.v("LiveClassImageLoader file matched. localFile:${localFile.name} bitmap:${bitmap == null} url:$url")
            }
        }
        return bitmap
    }

    fun getBitmapFromResource(resId: Int): Bitmap? {
        var bitmap: Bitmap? = this.get(resId.toString())
        if (bitmap == null) {
            // If decoding yields null, LruCache.put throws on the null value; the catch logs it
            // and null is returned.
            bitmap = BitmapFactory.decodeResource(StudentApplication.application.resources, resId)
            try {
                // get() looks the cache up by the md5 of its key
                lruCache.put(resId.toString().md5(), bitmap)
            } catch (exception: Exception) {
                Logger.e("BitmapFactory.decodeResource Error . resId:$resId bitmap == null:${bitmap == null}")
            }
        }
        return bitmap
    }

    fun clean() {
        // evictAll drops the cache's references without recycling the bitmaps, so holders
        // elsewhere keep theirs.
        if (lruCache.size() > 0) {
            lruCache.evictAll()
        }
    }


    class CustomLruCache(cacheSize: Int) : LruCache<String, Bitmap>(cacheSize) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount

    }

}
