package com.dalvator.common.extensions

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest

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

/**
 * The md5 of the bytes as 32 lowercase hex digits.
 */
fun ByteArray.md5(): String {
    val digest = MessageDigest.getInstance("MD5").digest(this)
    val sb = StringBuilder(digest.size * 2)
    for (b in digest) {
        sb.append(String.format("%02x", b.toInt() and 0xff))
    }
    return sb.toString()
}

/**
 * The md5 of the string's UTF-8 bytes.
 */
fun String.md5(): String = toByteArray(Charsets.UTF_8).md5()

@JvmName("md5Of")
fun md5(text: String): String = text.md5()

/**
 * A null or unparsable string gives defaultValue.
 */
fun String?.myToInt(defaultValue: Int): Int = this?.trim()?.toIntOrNull() ?: defaultValue

fun String?.myToDouble(defaultValue: Double): Double = this?.trim()?.toDoubleOrNull() ?: defaultValue

/**
 * Rounds half up to the given number of decimal places and keeps trailing zeros: 1.005 with 2
 * gives "1.01", 3.0 gives "3.00".
 */
fun Double.myFormatDecimalPlace(places: Int): String =
    BigDecimal.valueOf(this).setScale(places, RoundingMode.HALF_UP).toPlainString()

/**
 * The values in ascending key order.
 */
fun <T> SparseArray<T>.toArrayList(): ArrayList<T> {
    val list = ArrayList<T>(size())
    for (i in 0 until size()) list.add(valueAt(i))
    return list
}

/**
 * Runs action with the string only when it is neither null nor empty.
 */
fun String?.whenNotEmpty(action: (String) -> Unit) {
    if (!this.isNullOrEmpty()) {
        action(this)
    }
}

fun isIncludeDigital(text: String): Boolean = text.any { it in '0'..'9' }

fun isIncludeLowercaseLetter(text: String): Boolean = text.any { it in 'a'..'z' }

fun isIncludeUppercaseLetter(text: String): Boolean = text.any { it in 'A'..'Z' }
