/*
 * Coroutine exception handler that logs the context and message, ignoring any failure while
 * logging.
 */
package com.dalvator.common.extensions

import com.dalvator.common.utils.Logger
import kotlinx.coroutines.CoroutineExceptionHandler

val defaultExceptionHandler = CoroutineExceptionHandler { context, ex ->
    try {
        Logger.d(context)
        Logger.e(ex.message)
    } catch (e: Exception) {
    }

}
