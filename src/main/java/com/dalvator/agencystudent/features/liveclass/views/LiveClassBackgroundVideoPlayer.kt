/*
 * A TextureView places itself over a drawing area and plays part of a video described by an
 * ActionVideoCardPlayStatus, using one ExoPlayer held in companion-object state that every
 * instance shares. setAction lazily builds the player, resizes and positions the view through
 * updatePlayerUI, and attaches the player to this view. It then loads a cached local file if one
 * exists, or else streams the URL while downloading it in the background. Finally it either seeks
 * to a fixed frame or plays up to a stop time, polling position with a Handler. release frees the
 * shared player, and the next setAction rebuilds it.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.TextureView
import cn.renrezo.android.ktx.core.view.modifySize
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.setMargin
import com.dalvator.common.utils.Logger
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.kotlin.enqueue

class LiveClassBackgroundVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): TextureView(context, attrs){

    /**
     * Requires a non-null mVideoUrl and a non-null application instance, because both are
     * force-unwrapped. Only one shared player exists, so an action on one view moves the video
     * away from any other view.
     */
    fun setAction(action: ActionVideoCardPlayStatus){
        // The player, data source factory and concatenating source are created together whenever
        // the player is null. After release clears all three, the next call therefore rebuilds a
        // consistent set.
        if (videoPlayer == null) {
            videoPlayer = ExoPlayerFactory.newSimpleInstance(
                StudentApplication.Companion.getApplication()!!
                    .getApplicationContext()
            )
            dataSourceFactory = DefaultDataSourceFactory(
                StudentApplication.Companion.getApplication()!!,
                Util.getUserAgent(
                    StudentApplication.Companion.getApplication()!!,
                    StudentApplication.Companion.getApplication()!!
                        .getPackageName()
                )
            )
            concatenatedSource = ConcatenatingMediaSource()
        }

        updatePlayerUI(action)
        // This is true only when the player has just been attached to this view, rather than to a
        // view it was already showing on.
        var newVideoTextureView = setNewTextureView(this)

        val file =
            FileUtils.getResourceFileFromUrl(
                action.mVideoUrl!!
            )
        Logger.d("LiveClassBackgroundVideoPlayer  ,  file  is  exist  =  " + file.exists())
        if (file.exists()) {
            // An unchanged path skips re-preparing, so repeated actions for the same video keep
            // the loaded source and only seek or play.
            if (currentPlayUrl != file.absolutePath) {
                currentPlayUrl = file.absolutePath
                // Clearing the concatenating source first leaves exactly one media source in it,
                // so the player never moves on to an older video.
                if (concatenatedSource!!.getSize() > 0) {
                    concatenatedSource!!.removeMediaSourceRange(
                        0,
                        concatenatedSource!!.getSize()
                    )
                }
                concatenatedSource!!.addMediaSource(
                    ProgressiveMediaSource.Factory(dataSourceFactory!!)
                        .createMediaSource(Uri.fromFile(file))
                )
                videoPlayer!!.prepare(concatenatedSource!!)
                videoPlayer!!.seekTo(0)
            }
        } else {
            // The download starts even while the URL is streamed. Once the file exists, a later
            // call compares its absolute path with the stored URL, finds they differ, and
            // re-prepares from the local file.
            downloadFile(action.mVideoUrl!!)

            if (currentPlayUrl != action.mVideoUrl) {
                currentPlayUrl = action.mVideoUrl
                if (concatenatedSource!!.getSize() > 0) {
                    concatenatedSource!!.removeMediaSourceRange(
                        0,
                        concatenatedSource!!.getSize()
                    )
                }
                concatenatedSource!!.addMediaSource(
                    ProgressiveMediaSource.Factory(
                        dataSourceFactory!!
                    )
                        .createMediaSource(Uri.parse(currentPlayUrl))
                )
                videoPlayer!!.prepare(concatenatedSource!!)
                videoPlayer!!.seekTo(0)
            }
        }

        // Playback is paused by default, and only playBetween starts it again.
        videoPlayer!!.setPlayWhenReady(false)
        Logger.d("LiveClassBackgroundVideoPlayer   " + action.mPlayerCurrent + "    " + action.mStopTime + "   ==   " + videoPlayer!!.currentPosition + "   ==   " + newVideoTextureView)
        // When the current time has reached or passed the stop time, the video is only positioned
        // on a still frame and not played.
        if (action.mPlayerCurrent >= action.mStopTime) {
            // On a newly attached view, the seek is posted 20 × 25 = 500 ms later instead of
            // running at once.
            if (newVideoTextureView) {
                if (progressHandler == null) {
                    progressHandler = Handler()
                }
                progressHandler!!.postDelayed(object : Runnable {
                    override fun run() {
                        videoPlayer!!.seekTo(action.mPlayerCurrent)
                    }
                }, PROGRESS_GET_BETWEEN * 25)
            } else {
                // The player seeks only when it has drifted by at least 20 ms. For example, a
                // position of 1000 with a target of 1015 is left alone, while a target of 1030
                // causes a seek.
                if (Math.abs(videoPlayer!!.currentPosition - action.mPlayerCurrent) >= PROGRESS_GET_BETWEEN) {
                    videoPlayer!!.seekTo(action.mPlayerCurrent)
                }
            }
        } else {
            playBetween(action.mPlayerCurrent, action.mStopTime)
        }
    }

    /**
     * Seeks to startTime, cancels every pending callback on the shared handler, starts playback,
     * and then checks the position every 20 ms until it reaches endTime, where it pauses.
     */
    private fun playBetween(
        startTime: Long,
        endTime: Long
    ) {
        Logger.d("LiveClassBackgroundVideoPlayer , playBetween  = " + startTime + "   ,   " + endTime)
        videoPlayer?.seekTo(startTime)
        // When the start is after the end, only the seek happens and playback is not started.
        if (startTime > endTime) {
            return
        }
        if (progressHandler == null) {
            progressHandler = Handler()
        }
        // This also drops the delayed seek posted by setAction and any earlier polling loop, so
        // only one loop runs at a time.
        progressHandler?.removeCallbacksAndMessages(null)
        videoPlayer?.setPlayWhenReady(true)
        progressHandler?.postDelayed(object : Runnable {
            override fun run() {
                // The elvis operator binds tighter than <, so this compares (position, or
                // startTime if there is no player) with endTime. With endTime 5000, a position of
                // 4990 reposts the check and a position of 5005 pauses.
                if (videoPlayer?.currentPosition ?: startTime < endTime) {
                    progressHandler?.postDelayed(this, PROGRESS_GET_BETWEEN)
                } else {
                    Logger.d("LiveClassBackgroundVideoPlayer , endTime  = " + videoPlayer?.currentPosition)
                    progressHandler?.removeCallbacksAndMessages(null)
                    videoPlayer?.setPlayWhenReady(false)
                }
            }
        }, PROGRESS_GET_BETWEEN)
    }

    /**
     * Tracks per-URL state so that a URL already downloading is not enqueued again. A URL marked
     * as failed is retried on the next call.
     */
    private fun downloadFile(url: String) {
        val finalFile = FileUtils.getResourceFileFromUrl(url)
        if (!finalFile.exists()) {
            if (playFileDownloadMap == null) {
                playFileDownloadMap = HashMap()
            }
            val status = playFileDownloadMap!![url]
            if (status == null || status == STATE_DOWNLOAD_NO_COMPLETE) {
                Logger.d("LiveClassBackgroundVideoPlayer : download  from  server")
                // The URL is marked as downloading before it is enqueued, so calls made in quick
                // succession do not start duplicate tasks.
                playFileDownloadMap!![url] = STATE_DOWNLOAD_DOWNLOADING
                // downloads into a ".download" file that is renamed once complete
                val mDownloadTask = DownloadTask.Builder(url, finalFile.parent, finalFile.name + ".download")
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(true)
                    .build()
                mDownloadTask.enqueue { task, cause, realCause ->
                    when (cause) {
                        EndCause.COMPLETED -> {
                            // The renamed file is what getResourceFileFromUrl finds on later
                            // calls.
                            task.file?.renameTo(finalFile)
                            playFileDownloadMap?.put(
                                task.url,
                                STATE_DOWNLOAD_COMPLETE
                            )
                            Logger.d("LiveClassBackgroundVideoPlayer download success : " + task.url + " - " + task.file?.name)
                        }
                        else -> {
                            // Every end cause other than COMPLETED resets the state to 0, which
                            // lets the next setAction retry the download.
                            playFileDownloadMap?.put(
                                task.url,
                                STATE_DOWNLOAD_NO_COMPLETE
                            )
                            Logger.d("LiveClassBackgroundVideoPlayer download fail : " + task.url)
                        }
                    }
                }
            }
        }
    }

    /**
     * Scales the action's coordinates from its own drawing size to the visible drawing size. For
     * example, with a visible width of 1080 and a drawing width of 1920 the scale is 0.5625, so a
     * start X of 400 gives a left margin of 225 and a width of 640 gives 360. Fractions are
     * truncated by toInt.
     */
    fun updatePlayerUI(action: ActionVideoCardPlayStatus) {
        val scaleWidth =
            SCDrawingDefines.visibleDrawingWidth.toFloat() / action.mDrawingWidth
        val scaleHeight =
            SCDrawingDefines.visibleDrawingHeight.toFloat() / action.mDrawingHeight
        val marginLeft = action.mPlayerStartX * scaleWidth
        val marginTop = action.mPlayerStartY * scaleHeight
        val realWidth = action.mPlayerWidth * scaleWidth
        val realHeight = action.mPlayerHeight * scaleHeight
        Logger.d("LiveClassBackgroundVideoPlayer : updatePlayerUI ，marginLeft = " + marginLeft
                + " , marginTop = " + marginTop
                + " , width = " + realWidth
                + " , height = " + realHeight)
        // Only the left and top margins position the view; the right and bottom margins are set to
        // 0.
        this@LiveClassBackgroundVideoPlayer.setMargin(
            marginLeft.toInt(),
            marginTop.toInt(),
            0,
            0
        )
        this@LiveClassBackgroundVideoPlayer.modifySize(realWidth.toInt(), realHeight.toInt())
    }

    /**
     * State here is shared by every instance, so one player, one source and one polling handler
     * serve all views.
     */
    companion object {
        const val TAG = "LiveClassBackgroundVideoPlayer"
        /**
         * This value is the polling interval, the seek drift threshold and the base of the 500 ms
         * delayed seek.
         */
        const val PROGRESS_GET_BETWEEN: Long = 20
        var videoPlayer: SimpleExoPlayer? = null
        var mCurrTextureView: TextureView? = null
        /**
         * Holds either a local absolute path or a remote URL, depending on which one was last
         * prepared.
         */
        var currentPlayUrl: String? = null
        var concatenatedSource: ConcatenatingMediaSource? = null
        var dataSourceFactory: DefaultDataSourceFactory? = null
        var progressHandler: Handler? = null
        /**
         * Maps each URL to one of the STATE_DOWNLOAD_ values below.
         */
        var playFileDownloadMap: HashMap<String, Int>? = null
        const val STATE_DOWNLOAD_NO_COMPLETE = 0
        const val STATE_DOWNLOAD_DOWNLOADING = 1
        const val STATE_DOWNLOAD_COMPLETE = 2
        /**
         * Returns false when the view is already attached or no player exists, and true only after
         * the player is switched to the new view.
         */
        fun setNewTextureView(newTextureView: TextureView): Boolean {
            if (newTextureView == mCurrTextureView) {
                return false
            }
            if (videoPlayer != null) {
                mCurrTextureView = newTextureView
                videoPlayer!!.setVideoTextureView(newTextureView)
                return true
            }
            return false
        }

        /**
         * Download callbacks that finish after this call still rename their file, but their map
         * updates do nothing because the map is now null.
         */
        fun release(){
            mCurrTextureView = null
            currentPlayUrl = null
            concatenatedSource = null
            dataSourceFactory = null
            playFileDownloadMap = null
            progressHandler?.removeCallbacksAndMessages(null)
            progressHandler = null
            concatenatedSource = null
            dataSourceFactory = null
            videoPlayer?.release()
            videoPlayer = null
        }

        /**
         * Keeps the source, position and URL, so a later setAction for the same video resumes
         * without re-preparing.
         */
        fun pause() {
            videoPlayer?.playWhenReady = false
        }
    }
}
