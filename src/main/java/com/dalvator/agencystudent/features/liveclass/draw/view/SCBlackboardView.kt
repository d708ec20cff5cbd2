/*
 * Shows an image from the resource cache inside a frame of four border images, each BORDER_WIDTH
 * pixels thick, laid out in a RelativeLayout. loadContents builds the frame and loads the image,
 * then passes the requested offset to adjustBlackboard, which clamps it and rewrites this view's
 * layout params. The sizes stored by loadContents and the clamped mXOffset are read by
 * adjustBlackboard and both hit tests, so loadContents must run first or those see zero widths.
 */
package com.dalvator.agencystudent.features.liveclass.draw.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.utils.Logger

class SCBlackboardView: RelativeLayout {

    companion object {
        const val BORDER_WIDTH = 8
        const val EXIT_BUTTON_WIDTH = 120
    }


    /**
     * A single content view is created lazily and reused across reloads; removeAllViews detaches
     * it and loadContents adds it back.
     */
    private val imageContent: ImageView by lazy { ImageView(context) }
    private var mTotalScreenWidth: Int = 0
    private var mFileUrl : String? = null
    private var mImageWidth: Int = 0
    private var mImageHeight: Int = 0
    var mBlackboardSeqNum: Long = 0
    var mXOffset: Int = 0
    private var mXOffsetLocalPull: Int = 0
    private var mLoadedImage: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Rebuilds the whole frame only when fileUrl differs from the stored one (case-sensitive
     * compare, also true on the first call); with the same URL it only retries the cache lookup,
     * and the passed sizes and xOffset are ignored.
     */
    fun loadContents(fileUrl:String, imageWidth: Int, imageHeight:Int, totalScreenWidth: Int, xOffset: Int) {

        if (mFileUrl == null || !mFileUrl!!.equals(fileUrl, false)) {
            mLoadedImage = false

            mFileUrl = fileUrl
            mImageWidth = imageWidth
            mImageHeight = imageHeight
            mTotalScreenWidth = totalScreenWidth

            removeAllViews()

            // The frame adds one border on each side: a 600x400 image gives a 616x416 layout.
            val layoutWidth = imageWidth + 2 * BORDER_WIDTH
            val layoutHeight = imageHeight + 2 * BORDER_WIDTH
            val layoutParams = LayoutParams(layoutWidth, layoutHeight)
            layoutParams.topMargin = 0
            layoutParams.leftMargin = xOffset
            this.layoutParams = layoutParams

            val imageView = ImageView(context)
            val leftImageParams = LayoutParams(BORDER_WIDTH, layoutHeight)
            leftImageParams.leftMargin = 0
            leftImageParams.topMargin = 0
            imageView.layoutParams = leftImageParams

            imageView.let {
                it.setImageDrawable(resources.getDrawable(R.drawable.live_class_blackboard_left, null));
                it.scaleType = ImageView.ScaleType.FIT_XY
                addView(imageView)
            }

            val rightImageView = ImageView(context)
            val rightImageParams = LayoutParams(BORDER_WIDTH,layoutHeight)
            // The right border starts after the left border and the image, so for width 600 it
            // sits at x 608 and ends at 616, flush with the layout's edge.
            rightImageParams.leftMargin = imageWidth + BORDER_WIDTH
            rightImageParams.topMargin = 0
            rightImageView.layoutParams = rightImageParams
            rightImageView.let {
                it.setImageDrawable(resources.getDrawable(R.drawable.live_class_blackboard_right, null));
                it.scaleType = ImageView.ScaleType.FIT_XY
                addView(it)
            }

            val topImageView = ImageView(context)
            val topImageParams = LayoutParams(layoutWidth, BORDER_WIDTH)
            topImageParams.leftMargin = 0
            topImageParams.topMargin = 0
            topImageView.layoutParams = topImageParams;
            topImageView.let {
                it.setImageDrawable(resources.getDrawable(R.drawable.live_class_blackboard_top, null));
                it.scaleType = ImageView.ScaleType.FIT_XY
                addView(it)
            }

            val bottomImageView = ImageView(context)
            val bottomImageParams = LayoutParams(layoutWidth, BORDER_WIDTH)
            bottomImageParams.leftMargin = 0
            bottomImageParams.topMargin = imageHeight + BORDER_WIDTH
            bottomImageView.layoutParams = bottomImageParams;
            bottomImageView.let {
                it.setImageDrawable(resources.getDrawable(R.drawable.live_class_blackboard_down, null));
                it.scaleType = ImageView.ScaleType.FIT_XY
                addView(it)
            }

            val contentImageParams = LayoutParams(imageWidth, imageHeight)
            contentImageParams.leftMargin = BORDER_WIDTH
            contentImageParams.topMargin = BORDER_WIDTH
            // The content sits at (8, 8) with the image's own size, so it exactly fills the gap
            // left between the four border views.
            imageContent.layoutParams = contentImageParams

            val cacheFile = FileUtils.getResourceFileFromUrl(fileUrl)
            if (cacheFile.exists()) { // 如果缓存中存在直接加载
                Logger.d("小黑板：" + fileUrl + " 已经存在")
                val path = cacheFile.absolutePath
                val bitmap = BitmapFactory.decodeFile(path)
                imageContent?.setImageBitmap(bitmap)
                mLoadedImage = true
            }else {
                mLoadedImage = false
            }
            imageContent?.scaleType = ImageView.ScaleType.FIT_XY;

            addView(imageContent)

            // Applies the requested xOffset (then clamped) to the margin set above.
            adjustBlackboard(xOffset)

        }else { // same file url as before
            // mLoadedImage stays false until the cache file exists, so repeated calls with the
            // same URL keep checking the cache until the file appears.
            if (!mLoadedImage) {
                val cacheFile = FileUtils.getResourceFileFromUrl(fileUrl)
                if (cacheFile.exists()) { // 如果缓存中存在直接加载
                    Logger.d("小黑板：" + fileUrl + " 存在")
                    val path = cacheFile.absolutePath
                    val bitmap = BitmapFactory.decodeFile(path)
                    imageContent?.setImageBitmap(bitmap)
                    mLoadedImage = true
                }
            }
        }

    }

    /**
     * Clamps the offset so at least the larger of a quarter of the image width and 300 pixels
     * stays on screen at either side. Example: width 800, screen 1920 gives limits max(-600, -500)
     * = -500 and min(1720, 1620) = 1620. The right check runs last, so if the limits cross, the
     * right limit wins.
     */
    fun adjustBlackboard(xOffsetMove: Int) {
        val xOffsetLeftLimit = Math.max(
            -mImageWidth * 3 / 4,
            -mImageWidth + 300
        )
        val xOffsetRightLimit = Math.min(
            mTotalScreenWidth - mImageWidth / 4,
            mTotalScreenWidth - 300
        )
        var xOffset = xOffsetMove
        if (xOffset < xOffsetLeftLimit) {
            xOffset = xOffsetLeftLimit
        }
        if (xOffset > xOffsetRightLimit) {
            xOffset = xOffsetRightLimit
        }

        mXOffset = xOffset

        // how far the board reaches past the right edge of the screen
        val RIGHT_MARGIN = if (mXOffset + mImageWidth
            > mTotalScreenWidth
        ) {
            ((mXOffset + mImageWidth) - mTotalScreenWidth)
        } else {
            0
        }

        // New params with the framed size replace those set by loadContents. Example: offset 1620,
        // width 800, screen 1920 overhangs by 500, so rightMargin becomes -500; the overhang
        // counts the image width only, not the borders.
        val layoutParams = RelativeLayout.LayoutParams(mImageWidth + 2 * BORDER_WIDTH, mImageHeight + 2 * BORDER_WIDTH)
        layoutParams.topMargin = 0
        layoutParams.leftMargin = mXOffset
        if (RIGHT_MARGIN > 0) {
            layoutParams.rightMargin = -RIGHT_MARGIN
        }
        this.layoutParams = layoutParams
    }

    /**
     * True for a point from 10 pixels above to 60 below the board's top and from its left edge
     * plus mXOffsetLocalPull to 144 pixels further right (EXIT_BUTTON_WIDTH plus 24), bounds
     * included; with mXOffset 100 and no pull, x 100 to 244 passes.
     */
    fun isCloseToExitButton(xOffset: Int, yOffset: Int): Boolean {
        if (yOffset > 60 || yOffset < -10) {
            return false
        }
        if (xOffset < mXOffset + mXOffsetLocalPull) {
            return false
        }
        return if (xOffset
            > mXOffset + mXOffsetLocalPull + EXIT_BUTTON_WIDTH + 24
        ) {
            false
        } else {
            true
        }

    }

    /**
     * Accepts points within the image plus a tolerance of 30 pixels left, right and below and 10
     * above, in the same coordinates as mXOffset; with mXOffset 100 and width 800, x from 70 to
     * 930 passes.
     */
    fun isInsideBlackboard(xOffset: Int, yOffset: Int):Boolean {
        Logger.d("LiveBroadcast:isInsideBlackboard $xOffset, $yOffset")

        if (yOffset > mImageHeight + 30 || yOffset < -10) {
            return false
        }
        if (xOffset < mXOffset - 30) {
            return false
        }
        return if (xOffset
            > mXOffset + mImageWidth + 30
        ) {
            false
        } else {
            true
        }
    }
}
