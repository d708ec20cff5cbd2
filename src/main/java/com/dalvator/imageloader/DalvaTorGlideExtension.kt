/*
 * Defines custom Glide options that Glide's annotation processor exposes on generated request
 * builders: a square size override and two rounded-corner transformations.
 */
package com.dalvator.imageloader

import com.bumptech.glide.annotation.GlideExtension
import com.bumptech.glide.annotation.GlideOption
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions

@GlideExtension
object DalvaTorGlideExtension {
    private var MINI_THUMB_SIZE = 100

    @GlideOption
    @JvmStatic
    fun miniThumb(options: BaseRequestOptions<*>, size: Int = MINI_THUMB_SIZE): BaseRequestOptions<*> {
        // override(size) sets both width and height, so the default gives a 100x100 request.
        return options.override(size)
    }

    @GlideOption
    @JvmStatic
    fun roundedCorners(options: BaseRequestOptions<*>, roundingRadius: Int): BaseRequestOptions<*> {
        return options.transform(RoundedCorners(roundingRadius))
    }

    @GlideOption
    @JvmStatic
    fun rounderCornersWithCenterCrop(options: BaseRequestOptions<*>, roundingRadius: Int): BaseRequestOptions<*> {
        // Centre-crop runs first, so the corners are rounded on the cropped image.
        return options.transform(CenterCrop(), RoundedCorners(roundingRadius))
    }
}
