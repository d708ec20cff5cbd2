/*
 * Supplies a Handler on the main looper for posting UI work; every invoke builds a new one.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import android.os.Handler
import android.os.Looper

@Suppress("ClassName")
internal object LiveClassRTMPActivityMainThreadHandler : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
