/*
 * Wraps a single Handler bound to the main Looper so that code on any thread can queue work for
 * the main thread. Work can run as soon as possible, after a delay, at a given uptime, or ahead of
 * messages already queued. Lambda overloads wrap the action in a new Runnable, while Runnable
 * overloads pass the caller's instance through unchanged.
 */
package cn.renrezo.android.library.core.os

import android.os.Handler
import android.os.Looper

object MainHandler {
    private val mainLooper: Looper = Looper.getMainLooper()
    private val mainThreadHandler = Handler(mainLooper)

    fun post(action: () -> Unit) {
        mainThreadHandler.post { action() }
    }

    fun post(runnable: Runnable) {
        mainThreadHandler.post(runnable)
    }

    fun postDelay(delayInMillis: Long, action: () -> Unit) {
        mainThreadHandler.postDelayed({ action() }, delayInMillis)
    }

    fun postDelay(delayInMillis: Long, runnable: Runnable) {
        mainThreadHandler.postDelayed(runnable, delayInMillis)
    }

    fun postAtTime(uptimeMillis: Long, action: () -> Unit) {
        // The time is on the SystemClock.uptimeMillis base, and the token is null.
        mainThreadHandler.postAtTime({ action() }, null, uptimeMillis)
    }

    fun postAtFrontOfQueue(action: () -> Unit) {
        mainThreadHandler.postAtFrontOfQueue { action() }
    }

    fun handler(): Handler = mainThreadHandler

    fun looper(): Looper = mainLooper
}
