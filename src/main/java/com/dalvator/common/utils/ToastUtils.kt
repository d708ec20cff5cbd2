package com.dalvator.common.utils

import android.widget.Toast
import com.dalvator.common.BaseCommonContext

/**
 * Toasts that need no Activity: they use the application context set in BaseCommonContext.init.
 */
object ToastUtils {

    fun showToast(message: String) {
        // Fails while BaseCommonContext.init has not run. Toasts need a thread with a Looper.
        Toast.makeText(BaseCommonContext.appContext, message, Toast.LENGTH_SHORT).show()
    }
}
