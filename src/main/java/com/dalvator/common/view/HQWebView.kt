package com.dalvator.common.view

import android.content.Context
import android.content.res.Configuration


/**
 * The returned context is built from an empty Configuration.
 */
fun Context.getFixedContext(): Context {
    val conf = Configuration()
    val ctx = createConfigurationContext(conf)
    return ctx
}
