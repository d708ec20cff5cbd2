/*
 * Context helpers that read resources through ContextCompat, look up the active network and show
 * toasts; toasts and the validity check act only on an Activity receiver.
 */
package com.dalvator.common.extensions

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

val Context.networkInfo: NetworkInfo?
    get() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when no network is currently active.
        return cm.activeNetworkInfo
    }

/**
 * The !! turns a missing resource into a NullPointerException instead of a nullable result;
 * getColorStateListExt does the same.
 */
fun Context.getDrawableExt(res: Int): Drawable = ContextCompat.getDrawable(this, res)!!

fun Context.getColorExt(res: Int): Int = ContextCompat.getColor(this, res)

fun Context.getStringExt(id: Int): String = resources.getString(id)

fun Context.getColorStateListExt(res: Int): ColorStateList = ContextCompat.getColorStateList(this, res)!!

fun Context.toast(@StringRes id: Int, length: Int = Toast.LENGTH_SHORT) {
    // Non-Activity contexts, such as the application context, show nothing.
    if (this is Activity) {
        (this as Activity).toast(id, length)
    }
}

fun Context.toast(msg: String, length: Int = Toast.LENGTH_SHORT) {
    if (this is Activity) {
        (this as Activity).toast(msg, length)
    }
}

/**
 * Same as the String toast but defaults to LONG; passing a length overrides it.
 */
fun Context.toastLong(msg: String,length: Int = Toast.LENGTH_LONG) {
    if (this is Activity) {
        (this as Activity).toast(msg, length)
    }
}

/**
 * android上下文环境只能是activity，且不能finishing，Destroy
 */
fun Context?.validateActivity(): Boolean {
    // A null receiver is not an Activity, so it yields false.
    return if (this is Activity){
        if (isFinishing || isDestroyed){
            false
        }else{
            true
        }
    }else{
        false
    }
}
