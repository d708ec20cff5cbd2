package com.dalvator.imageloader

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide setup; Glide's annotation processor builds GlideApp and GlideRequest (with the
 * options of DalvaTorGlideExtension) from it. Images are cached on disk in the folder and up to
 * the size given to ImageLoaderConfig.init.
 */
@GlideModule
class DalvatorAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Glide reads the folder and size when it first builds itself, so ImageLoaderConfig.init
        // has to run before the first image load.
        builder.setDiskCache(DiskLruCacheFactory(ImageLoaderConfig.diskCacheFolder, ImageLoaderConfig.diskCacheSize))
    }

    /**
     * Glide modules declared in the manifest are ignored; only this annotated module applies.
     */
    override fun isManifestParsingEnabled(): Boolean = false
}
