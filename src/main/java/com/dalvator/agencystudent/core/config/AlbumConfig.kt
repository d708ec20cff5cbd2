/*
 * Sets up the Album picker library so that Glide loads its images and the device's current default
 * locale is used. Call initializeAlbum once, before the picker is used.
 */
package com.dalvator.agencystudent.core.config

import android.app.Application
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

import java.util.Locale

object AlbumConfig {

    fun initializeAlbum(context: Application) {
        val albumConfig = com.yanzhenjie.album.AlbumConfig.newBuilder(context)
            .setAlbumLoader(object : AlbumLoader {
                override fun load(imageView: ImageView, albumFile: AlbumFile?) {
                    // Passes the file's path to the URL overload, so a null file sends a null path
                    // on to Glide.
                    load(imageView, albumFile?.path)
                }

                override fun load(imageView: ImageView, url: String?) {
                    Glide.with(imageView.context).load(url).into(imageView)
                }
            })
            .setLocale(Locale.getDefault())
            .build()
        Album.initialize(albumConfig)
    }
}
