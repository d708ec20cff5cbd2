/*
 * Starts a Glide load bound to the application context, not to a screen lifecycle. For an empty
 * URL it returns null, which callers must handle.
 */
package com.dalvator.common.platform.http

import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.dalvator.common.BaseCommonContext

object NetworkImageLoader {

    fun load(urlStr: String): RequestBuilder<Drawable>? {
        return if (urlStr.isEmpty()) null else Glide.with(BaseCommonContext.appContext).load(urlStr)
    }

}
