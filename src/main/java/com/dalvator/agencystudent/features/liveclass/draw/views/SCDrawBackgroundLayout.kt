package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.widget.RelativeLayout

import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingElement
import com.dalvator.agencystudent.features.liveclass.draw.view.SCDrawBackgroundElementLayout
import com.dalvator.agencystudent.features.liveclass.views.LiveClassBackgroundVideoPlayer
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.utils.DomainManager

/**
 * Background layer of the whiteboard: one SCDrawBackgroundElementLayout per background element of
 * the current page (courseware page, posted photos, cut screen portions) and the PPT animation
 * player.
 */
class SCDrawBackgroundLayout : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback? = null

    fun init(liveClassCallback: DrawingViewLayout.IDrawingViewCallback) {
        mLiveClassCallback = liveClassCallback
    }

    /**
     * With checkParent every element view is built again (page turned, zoom changed, page
     * cleaned); without it only elements not shown yet are added.
     */
    fun redrawBackgroundLayout(checkParent: Boolean, zoomScale: Float, dataSource: SCDrawDataSourceInterface, needVisibleSize: Size, curPageKey: String) {
        if (checkParent) {
            // Walks down so removing a child does not shift the ones not visited yet; children of
            // other types, such as the video player, stay.
            for (index in childCount - 1 downTo 0) {
                if (getChildAt(index) is SCDrawBackgroundElementLayout) {
                    removeViewAt(index)
                }
            }
        }
        // Iterates a copy, so the data source's list can change during the loop without breaking
        // it.
        for (element in ArrayList(dataSource.reservoirBackgroundElements())) {
            // Matched by tag: without checkParent, an element already shown keeps its old rect
            // even if zoom or size changed.
            if (findViewWithTag<SCDrawBackgroundElementLayout>(element.mTag) != null) {
                continue
            }
            // Element coordinates are in the width the element was made for; the view is laid out
            // in needVisibleSize and zoomed.
            val sourceWidth = if (element.mVisibleWidth > 0) element.mVisibleWidth else SCDrawingDefines.visibleDrawingWidth
            // Example: element made for width 1000, needVisibleSize width 2000, zoomScale 1.5
            // gives factor 3.0, so mTopLeftX 100 becomes 300.
            val factor = needVisibleSize.width.toFloat() / sourceWidth * zoomScale
            // toInt truncates toward zero, so edges can lose up to one pixel.
            val rect = Rect(
                (element.mTopLeftX * factor).toInt(),
                (element.mTopLeftY * factor).toInt(),
                ((element.mTopLeftX + element.mWidth) * factor).toInt(),
                ((element.mTopLeftY + element.mHeight) * factor).toInt()
            )
            // An element with no file gets a placeholder url built from the page key, and no image
            // is loaded or reported missing for it.
            val url = if (element.mFileUrl.isEmpty()) curPageKey + CDrawingElement.DEFAULT_PPT_URL else element.mFileUrl
            val elementView = SCDrawBackgroundElementLayout(context)
            elementView.tag = element.mTag
            elementView.initWithUserNameAndUrl(element.mTitleText, url, rect, (element.mNameTagHeight * factor).toInt())
            // Index 0 puts each new view under all existing children, so elements later in the
            // list end up lower in the stack.
            addView(elementView, 0)
            // A missing, empty or undecodable file is reported; setupBackgroundImage fills the
            // view once the download arrives.
            if (element.mFileUrl.isNotEmpty() && !loadImage(elementView, element.mFileUrl)) {
                mLiveClassCallback?.onResourceNotFound(element.mFileUrl)
            }
        }
    }

    /**
     * Called when the file of fileUrl has been downloaded: every element view showing that url
     * gets the image.
     */
    fun setupBackgroundImage(fileUrl: String) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            // Views are matched against the url after getAvailableUrl, while the file is looked up
            // by the raw fileUrl.
            if (child is SCDrawBackgroundElementLayout && child.mUrlString == DomainManager.getAvailableUrl(fileUrl)) {
                loadImage(child, fileUrl)
            }
        }
    }

    /**
     * PPT 动画: the video of the courseware page, played over the page image.
     */
    fun addAnimationView(action: ActionVideoCardPlayStatus) {
        var player: LiveClassBackgroundVideoPlayer? = null
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            // Only one player is expected; if several exist, the last child is used.
            if (child is LiveClassBackgroundVideoPlayer) {
                player = child
            }
        }
        if (player == null) {
            player = LiveClassBackgroundVideoPlayer(context)
            // Size is set only when the player is created; later actions with other sizes do not
            // resize it.
            addView(player, LayoutParams(action.mPlayerWidth, action.mPlayerHeight))
        }
        player.setAction(action)
    }

    private fun loadImage(elementView: SCDrawBackgroundElementLayout, fileUrl: String): Boolean {
        val file = FileUtils.getResourceFileFromUrl(fileUrl)
        // A zero-length file counts as missing.
        if (!file.exists() || file.length() == 0L) {
            return false
        }
        // Decoded at full size with no sampling.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        if (bitmap == null) {
            Logger.e("SCDrawBackgroundLayout can not decode ${file.absolutePath}")
            return false
        }
        elementView.setImageBitmap(bitmap)
        return true
    }
}
