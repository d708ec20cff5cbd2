/*
 * Gson conversions; parse failures return null instead of throwing.
 */
package com.dalvator.common.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> String.toBean(): T? =
    try {
        Gson().fromJson(this, T::class.java)
    } catch (e: Exception) {
        null
    }

inline fun <reified T> String.toBeanList(): List<T>? =
    try {
        // The anonymous TypeToken keeps the reified element type, so items become T rather than
        // maps.
        val type = object : TypeToken<List<T>>() {}.type
        Gson().fromJson(this, type)
    } catch (e: Exception) {
        null
    }

fun Any.toJson(): String  = Gson().toJson(this)
