// Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer up to 2.11; absent from the served 2.14.2):
// the factory calls the code makes, handed on to SimpleExoPlayer.Builder of 2.14.2.
package com.google.android.exoplayer2

import android.content.Context
import com.google.android.exoplayer2.trackselection.TrackSelector

object ExoPlayerFactory {

    @JvmStatic
    fun newSimpleInstance(context: Context): SimpleExoPlayer {
        return SimpleExoPlayer.Builder(context).build()
    }

    @JvmStatic
    fun newSimpleInstance(context: Context, trackSelector: TrackSelector, loadControl: LoadControl): SimpleExoPlayer {
        return SimpleExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .build()
    }
}
