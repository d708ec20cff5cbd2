package cn.renrezo.android.ktx.core.os

import android.os.Looper
import cn.renrezo.android.library.core.os.MainHandler

/**
 * 判断当前线程是否是UI线程
 */
fun isMainThread() =
    Looper.myLooper() == MainHandler.looper()
