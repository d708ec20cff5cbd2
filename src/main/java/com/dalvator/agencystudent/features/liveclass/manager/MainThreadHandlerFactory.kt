/*
 * Singleton function that builds a new main-looper Handler on every call.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import android.os.Handler
import android.os.Looper

internal object MainThreadHandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
