package com.dalvator.common.extensions

import android.graphics.Bitmap
import android.graphics.Matrix
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

fun <T> ArrayList<T>.onlyCopyList(): ArrayList<T> {
    val arrayList = ArrayList<T>(size)
    for (i in 0 until size) arrayList.add(get(i))
    return arrayList
}

fun Bitmap.rotate(degrees: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(degrees)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Copies by a Gson round trip, so only fields Gson serialises survive; a malformed result gives
 * null, not an exception.
 */
inline fun <reified T> Any.deepCopy(): T? {
    try {
        val gson = Gson()
        val json = gson.toJson(this)
        // Reified T keeps the runtime class, so the copy comes back as T rather than a generic
        // map.
        return gson.fromJson<Any>(
            json,
            T::class.java
        ) as T?
    } catch (e: JsonSyntaxException) {

    }
    return null
}

fun <K, V> Map<K, V>.valueToList(): ArrayList<V> {
    val list = ArrayList<V>(size)
    entries.forEach { list.add(it.value) }
    return list
}

fun Boolean.toInt() = if (this) 1 else 0
