// Stand-in for io.agora.rtc.utils.ThreadUtils (Agora RTC SDK). Only the member the app calls is here.
package io.agora.rtc.utils;

import android.os.Looper;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
