package com.dalvator.imageloader

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions

object DalvaTorGlideExtension {
    private var MINI_THUMB_SIZE = 100

    @JvmStatic
    fun miniThumb(options: BaseRequestOptions<*>, size: Int = MINI_THUMB_SIZE): BaseRequestOptions<*> {
        return options.override(size)
    }

    @JvmStatic
    fun roundedCorners(options: BaseRequestOptions<*>, roundingRadius: Int): BaseRequestOptions<*> {
        return options.transform(RoundedCorners(roundingRadius))
    }

    @JvmStatic
    fun rounderCornersWithCenterCrop(options: BaseRequestOptions<*>, roundingRadius: Int): BaseRequestOptions<*> {
        return options.transform(CenterCrop(), RoundedCorners(roundingRadius))
    }
}
