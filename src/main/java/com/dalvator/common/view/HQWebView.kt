package com.dalvator.common.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The app's WebView. It is built on getFixedContext(), a context with a plain configuration,
 * rather than on the activity's own.
 */
class HQWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context.getFixedContext(), attrs, defStyleAttr)


/**
 * The returned context is built from an empty Configuration.
 */
fun Context.getFixedContext(): Context {
    val conf = Configuration()
    val ctx = createConfigurationContext(conf)
    return ctx
}
