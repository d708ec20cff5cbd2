/*
 * Plays a lesson video that is built from segments at a rectangle on the drawing board.
 * initWithAction positions the view, then checkCsvFile fetches the csv index once. checkConcatFile
 * turns the index into a concat file, queues downloads for segments not on disk and starts
 * playback. Later calls to updatePlayerUI swap newly downloaded segments into the concat file and
 * reload at the same position. mPlayUrlMap keeps the segment states for each remote csv url,
 * handling blocks a second start while one is running, and pendingSeekPosition passes a resume
 * position to onPrepared.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.renrezo.android.ktx.core.view.modifySize
import cn.renrezo.android.ktx.core.view.onClick
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.agencystudent.utils.VideoUtils
import com.dalvator.common.extensions.setMargin
import com.dalvator.common.utils.Logger
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.kotlin.enqueue
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.io.File
import kotlin.math.abs

/**
 * Each item in the concat playlist comes from a segment that is either on disk or still
 * downloading.
 */
class LiveClassVideoPlayer : StandardGSYVideoPlayer {

    data class VideoSegmentInfo(
        val url: String,
        val duration: Long,
        var isLocal: Boolean,
        val startTime: Long,
        val endTime: Long
    )

    //创建一个Map，key是视频的url
    private val mPlayUrlMap = mutableMapOf<String, MutableMap<String, VideoSegmentInfo>>()

    //是否开始播放
    var isPlay = false

    /**
     * Set by initWithAction and cleared in onPrepared or when the csv download fails. While it is
     * true, further initWithAction calls are dropped.
     */
    private var handling = false

    /**
     * Milliseconds to seek to when the next preparation finishes. onPrepared reads it once and
     * resets it to 1, so only the reload right after reloadConcatFileAndPlayWithSeek resumes
     * mid-video.
     */
    private var pendingSeekPosition = 1L

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, fullFlag: Boolean) : super(context, fullFlag)

    override fun init(context: Context) {
        super.init(context)

        // The user cannot drag the progress bar; playback position is moved only by seeks from
        // this class, such as adjustPlaybackProgress.
        mProgressBar.isEnabled = false
        val list: MutableList<VideoOptionModel> = ArrayList()
        // A safe value of 0 together with the protocol whitelist lets the concat input list
        // entries by paths and protocols the player would otherwise refuse, including local files
        // and http.
        val videoOptionModel = VideoOptionModel(
            1,
            "safe",
            0
        )
        val videoOptionModel2 = VideoOptionModel(
            1, "protocol_whitelist",
            "rtmp,concat,ffconcat,file,subfile,http,https,tls,rtp,tcp,udp,crypto"
        )
        list.add(videoOptionModel)
        list.add(videoOptionModel2)
        // This assigns the option list on the shared manager singleton, so it applies to every
        // player that uses that manager, not only this view.
        GSYVideoManager.instance().optionModelList = list

        // The video loops, touch gestures and the pause cover are off, and the player caches while
        // it plays.
        GSYVideoOptionBuilder()
            .setIsTouchWiget(false)
            .setShowPauseCover(false)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setLooping(true)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setCacheWithPlay(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    Logger.d("[LiveClass] [VideoPlayer] onPrepared:$url ,objects:${objects.joinToString(", ")}")
                    mOrientationUtils?.setEnable(false)
                    isPlay = true
                    handling = false
                    // Seeks right after preparation: to 1 ms for a fresh prepare, or to the position
                    // saved before a concat reload.
                    val seekPosition = pendingSeekPosition
                    pendingSeekPosition = 1L
                    seekTo(seekPosition)
                }
            }).build(this)

        // Fullscreen opens through the base class window-fullscreen path, with the action bar and
        // status bar flags set to true.
        fullscreenButton.onClick { startWindowFullscreen(context, true, true) }
        // The thumbnail and the start button are hidden here, and setViewShowState keeps the start
        // button from being shown again.
        mThumbImageViewLayout.visibility = View.GONE
        mStartButton.visibility = View.GONE
    }

    override fun onCompletion() {
        super.onCompletion()
        // Keep-screen-on is added after the base completion handling. Any exception from the
        // window call is caught and printed.
        safeAddWindowFlag()
    }

    private fun safeAddWindowFlag() {
        try {
            (mContext as? Activity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAutoCompletion() {
        //no op
    }

    /**
     * Only requests to show the bottom bar, the top bar or the start button are dropped. Requests
     * to hide them, and every request for other views, go to the base class.
     */
    override fun setViewShowState(view: View, visibility: Int) {
        when {
            view === mBottomContainer && visibility == View.VISIBLE -> return
            view === mTopContainer && visibility == View.VISIBLE -> return
            view === mStartButton && visibility == View.VISIBLE -> return
            else -> {
                super.setViewShowState(view, visibility)
            }
        }

    }

    /**
     * Exceptions from the orientation helper are swallowed, so this can be called whether or not
     * that helper is ready.
     */
    fun releaseListener() {
        try {
            mOrientationUtils.releaseListener()
        } catch (e: Exception) {

        }
    }

    fun initWithAction(action: ActionVideoCardPlayStatus) {
        //防止重入
        if (handling) {
            return
        }
        // Cleared in onPrepared, or when the csv download ends without completing.
        handling = true
        //根据视频位置设置播放器样式
        updatePlayerUI(action)
        // Runs after the layout step, so the view is placed before the concat file is prepared.
        checkCsvFile(action.mBaseUrl, action.mVideoUrl)
    }

    /**
     * Maps the player rectangle from the action's drawing size to the visible drawing size. For
     * example, with a visible width of 1000, a drawing width of 2000 and a start x of 400, left is
     * 200. The values are truncated by toInt.
     */
    fun updatePlayerUI(action: ActionVideoCardPlayStatus) {

        val widthScale = SCDrawingDefines.visibleDrawingWidth.toFloat() / action.mDrawingWidth
        val heightScale = SCDrawingDefines.visibleDrawingHeight.toFloat() / action.mDrawingHeight

        val left = action.mPlayerStartX * widthScale
        val top = action.mPlayerStartY * heightScale
        val width = action.mPlayerWidth * widthScale
        val height = action.mPlayerHeight * heightScale

        val title = findViewById<TextView>(R.id.videoHeaderTitle)
        title.text = action.mVideoTitle
        setMargin(left.toInt(), top.toInt(), 0, 0)
        modifySize(width.toInt(), height.toInt())

        // For a url that was already played, this may rewrite the concat file and reload the
        // player before initWithAction prepares it again.
        checkSegmentVideoDownloadStatus(action.mBaseUrl, action.mVideoUrl)
    }

    /**
     * The csv url is mapped to a fixed local file. The download writes to a ".download" name and
     * is renamed only when it completes, so exists() is true only for finished files.
     */
    private fun checkCsvFile(baseUrl: String, remoteUrl: String) {
        val localCsvFile = FileUtils.getResourceFileFromUrl(remoteUrl)
        if (!localCsvFile.exists()) {
            val resourceDownloadTask = DownloadTask.Builder(
                remoteUrl,
                localCsvFile.parent,
                "${localCsvFile.name}.download"
            )
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build()
            // The callback runs after the download ends; any cause other than COMPLETED clears
            // handling so a later call can retry.
            resourceDownloadTask.enqueue { task, cause, realCause ->
                if (cause == EndCause.COMPLETED) {
                    task.file?.renameTo(localCsvFile)
                    checkConcatFile(baseUrl, localCsvFile, remoteUrl)
                    Logger.d("${task.url} - ${task.file?.name}")
                } else {
                    handling = false
                }
            }
        } else {
            //如果已经下载了csv文件，则检查下载ts文件
            checkConcatFile(baseUrl, localCsvFile, remoteUrl)
        }
    }

    private fun checkConcatFile(baseUrl: String, csvFile: File, remoteUrl: String) {
        Logger.d("[LiveClass] [VideoPlayer] remoteUrl:$remoteUrl")
        // An existing segment map for this url is reused, so entries from earlier runs keep their
        // isLocal state unless the conversion overwrites them.
        val urlMap = mPlayUrlMap[remoteUrl] ?: mutableMapOf()
        //如果csv文件存在，则检查ts文件，如果不存在则下载
        val concatVideoSummaryFile = FileUtils.getConcatVideoSummaryFile(url = remoteUrl)
        VideoUtils.convertCsvToConcat(
            baseUrl,
            remoteUrl,
            csvFile,
            concatVideoSummaryFile
        ) { url, isLocal, startTime, endTime ->
            //保存ts文件的url、duration、isLocal、startTime、endTime
            urlMap[url] = VideoSegmentInfo(
                url = url,
                duration = (duration * 100).toLong(),
                isLocal = isLocal,
                startTime = startTime,
                endTime = endTime
            )
            //不是本地文件的话去下载
            if (!isLocal) {
                // Each segment that is not local gets its own download. The concat file is still
                // played at once, with whatever the converter wrote for those segments.
                addSegmentToDownload(url)
            }
        }
        // The same mutable map object is stored, so entries added by later converter callbacks
        // also show up under this url.
        mPlayUrlMap[remoteUrl] = urlMap
        //播放concat文件
        preparePlay(concatVideoSummaryFile)
    }

    //下载segment文件
    private fun addSegmentToDownload(remoteUrl: String) {
        // Uses the same temporary-name-then-rename scheme as the csv download. A failed segment is
        // only logged, and nothing in this method queues it again.
        val localTsFile = FileUtils.getResourceFileFromUrl(remoteUrl)
        val resourceDownloadTask = DownloadTask.Builder(
            remoteUrl,
            localTsFile.parent,
            "${localTsFile.name}.download"
        )
            .setMinIntervalMillisCallbackProcess(30)
            .setPassIfAlreadyCompleted(true)
            .build()
        resourceDownloadTask.enqueue { task, cause, realCause ->
            if (cause == EndCause.COMPLETED) {
                task.file?.renameTo(localTsFile)
                Logger.d("${task.url} - ${task.file?.name} 下载成功")
            } else {
                Logger.d(realCause)
            }
        }
    }

    /**
     * Does nothing for a url whose csv has not been converted yet, or whose segments are all
     * local. Otherwise it picks the segments still marked remote whose files now exist on disk.
     */
    private fun checkSegmentVideoDownloadStatus(baseUrl: String, currentVideoUrl: String) {
        val urlMap = mPlayUrlMap[currentVideoUrl]
        if (urlMap != null) {
            val undownloadUrlMap = urlMap.values.filter { !it.isLocal }
            if (undownloadUrlMap.isEmpty()) {
                return
            }
            //从未下载的url中获取已经下载的url
            val hasLocalUrlMap = undownloadUrlMap.filter {
                val localTsFile = FileUtils.getResourceFileFromUrl(it.url)
                localTsFile.exists()
            }
            //如果有已经下载的url，则更新concat文件
            if (hasLocalUrlMap.isNotEmpty()) {
                VideoUtils.updateConcatFile(
                    baseUrl,
                    currentVideoUrl
                ) {
                    // Segments are marked local only once updateConcatFile calls back, and then
                    // the player reloads from the path it supplies.
                    hasLocalUrlMap.forEach { info -> info.isLocal = true }
                    //播放concat文件
                    reloadConcatFileAndPlayWithSeek(it)
                }
            }
        }
    }

    private fun reloadConcatFileAndPlayWithSeek(filePath: String) {
        // The position is read before setUp replaces the source. It is clamped to at least 1, so 0
        // becomes 1 and 45000 stays 45000, and onPrepared seeks there.
        val currentPosition = getCurrentPositionWhenPlaying()
        setUp(filePath, true, "")
        pendingSeekPosition = currentPosition.toLong().coerceAtLeast(1L)
        prepareVideo()
    }

    private fun preparePlay(concatFile: File) {
        setUp(concatFile.absolutePath, true, "")
        prepareVideo()
        // The view becomes visible only after preparation has been requested, which is the first
        // time it is shown by this class.
        visibility = View.VISIBLE
    }

    /**
     * The reverse of preparePlay: the view is hidden, then the orientation listener and the player
     * resources are released.
     */
    fun hidePlayerAndReleaseVideoResource() {
        visibility = View.GONE
        releaseListener()
        releaseVideos()
    }

    override fun onLossAudio() {
        //no op
    }

    override fun onGankAudio() {
        //no op
    }

    override fun touchDoubleUp() {
        //no op
    }

    override fun touchSurfaceMove(deltaX: Float, deltaY: Float, y: Float) {
        //no op
    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        //no op
    }

    /**
     * Returns true once playback reaches the stop position. For example, it is true at 60000 for a
     * stop position of 60000.
     */
    fun checkIfNeededStop(stopPosition: Long): Boolean {
        val currentPositionWhenPlaying = getCurrentPositionWhenPlaying()
        return currentPositionWhenPlaying >= stopPosition
    }

    /**
     * Only playing and paused states are corrected. For example, while playing at 10000 a target
     * of 12500 differs by 2500, so there is no seek. While paused, a gap of 600 is over 500, so it
     * seeks.
     */
    fun adjustPlaybackProgress(newPosition: Long) {
        //播放中相差超过3秒才seek，暂停时相差超过0.5秒就seek
        if (mCurrentState == CURRENT_STATE_PLAYING &&
            abs(getCurrentPositionWhenPlaying() - newPosition) > 3000
        ) {
            seekTo(newPosition)
        }
        if (mCurrentState == CURRENT_STATE_PAUSE &&
            abs(getCurrentPositionWhenPlaying() - newPosition) > 500
        ) {
            seekTo(newPosition)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_live_class_video_player
    }

    /**
     * Compares the current source with the concat file path that the given video url maps to. It
     * is false until playback has been prepared at least once, because isPlay starts false.
     */
    fun shouldSwitch(videoUrl: String): Boolean {
        return isPlay && mOriginUrl != FileUtils.getConcatVideoSummaryFile(videoUrl).absolutePath
    }

}
