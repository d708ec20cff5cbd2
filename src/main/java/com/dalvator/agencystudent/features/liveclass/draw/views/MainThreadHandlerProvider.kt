/*
 * Function object that returns a new Handler bound to the main looper on each call.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.os.Handler
import android.os.Looper

internal object MainThreadHandlerProvider : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
