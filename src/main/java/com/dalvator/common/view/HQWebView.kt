package com.dalvator.common.view

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The app's WebView. It is built on getFixedContext(), which wraps the activity's context
 * but supplies separately created resources.
 */
class HQWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context.getFixedContext(), attrs, defStyleAttr)


/**
 * The returned context wraps this one, with resources built from an empty Configuration.
 */
fun Context.getFixedContext(): Context {
    val conf = Configuration()
    val ctx = createConfigurationContext(conf)
    return object : ContextWrapper(this) {
        override fun getResources() = ctx.resources
        override fun getAssets() = ctx.assets
    }
}
