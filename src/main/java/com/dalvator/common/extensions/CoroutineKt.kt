/*
 * Schedules work on the main looper, with a new Handler per call.
 */
package com.dalvator.common.extensions

import android.os.Handler
import android.os.Looper
import java.lang.Runnable

fun postRunInMain(r: Runnable, delay: Long = 0) {
    // A zero or negative delay posts at once; the task still runs on a later loop pass, not
    // inline.
    if (delay > 0) {
        Handler(Looper.getMainLooper()).postDelayed(r, delay)
    } else {
        Handler(Looper.getMainLooper()).post(r)
    }
}

fun postRunInMain(run: () -> Unit, delay: Long = 0) {
    if (delay > 0) {
        Handler(Looper.getMainLooper()).postDelayed({ run.invoke() }, delay)
    } else {
        Handler(Looper.getMainLooper()).post { run.invoke() }
    }
}
