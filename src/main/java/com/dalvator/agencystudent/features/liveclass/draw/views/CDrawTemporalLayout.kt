/*
 * Manages short-lived overlay children inside a RelativeLayout: a blackboard image, a video player
 * card, a pointer/eraser/highlighter cursor icon and a keyboard-typing text view. Each overlay is
 * found again by a fixed integer tag through supplementViewWithTag, which scans the children in
 * order. init should run first, because it stores mVisibleSize, and the cursor icon size is
 * computed from that width. The video card methods create a hidden player the first time it is
 * needed, then either refresh it or reinitialize it from the incoming action.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingTextElement
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointW
import com.dalvator.agencystudent.features.liveclass.draw.view.SCBlackboardView
import com.dalvator.agencystudent.features.liveclass.views.LiveClassVideoPlayer
import com.dalvator.common.extensions.beGone

/**
 * 临时视图维护
 */
class CDrawTemporalLayout : RelativeLayout {


    /**
     * Each helper locates its overlay by comparing a child's tag to one of these values, so two
     * children sharing a tag would shadow each other.
     */
    companion object {
        // 黑板
        const val blackboardImageTag = 20000

        // 视频播放器
        const val videoCardTag = 30000

        // 指针
        const val drawingPointerImageTag =  80001

        // 白板正在播放的转成百分比标签
        const val percentageLabelTag =  90001

        // 学生辅导老师预览
        const val studentTacherPreviewTag =  90002

        // 键盘打字
        const val typingTextTag =  90003
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback? = null

    /**
     * Resetting mPointerDrawableID to 0 makes the next showEraserOrPointer call set the drawable
     * again for any pointer kind with a nonzero ID.
     */
    fun init(liveClassCallback: DrawingViewLayout.IDrawingViewCallback, visibleSize: Size) {
        this.mLiveClassCallback = liveClassCallback

        mVisibleSize = visibleSize

        mPointerDrawableID = 0
    }

    /**
     * Holds the SCDrawingDefines size until init replaces it. Its width scales the cursor icon;
     * with a width of 1200 the default icon is 1200 / 40 = 30 px.
     */
    var mVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)

    /**
     * Does nothing when no child has the blackboard tag, or when that child is not an
     * SCBlackboardView.
     */
    fun removeBlackboard() {
        val imageObj = supplementViewWithTag(blackboardImageTag)
        if (imageObj != null && imageObj is SCBlackboardView) {
            removeView(imageObj)
        }
    }

    /**
     * Passes the horizontal offset to the blackboard's adjustBlackboard, and is a no-op when there
     * is no blackboard.
     */
    fun moveBlackboard(xOffset: Int) {
        val imageObj = supplementViewWithTag(blackboardImageTag)
        if (imageObj != null && imageObj is SCBlackboardView) {
            imageObj.adjustBlackboard(xOffset)
        }
    }

    fun moveVideoCard(xOffset: Int, yOffset: Int) {
        val videoObj = supplementViewWithTag(videoCardTag)
        if (videoObj != null && videoObj is LiveClassVideoPlayer) {

        }
    }

    /**
     * Detaches the player from the layout first, then asks it to hide and release its video
     * resources.
     */
    fun removeVideoCard() {
        val videoObj = supplementViewWithTag(videoCardTag)
        if (videoObj != null && videoObj is LiveClassVideoPlayer) {

            removeView(videoObj)

            videoObj.hidePlayerAndReleaseVideoResource()
        }
    }

    /**
     * Returns null both when no child has the tag and when the tagged child is not a
     * LiveClassVideoPlayer.
     */
    fun getVideoCard(): LiveClassVideoPlayer? {
        val videoObj = supplementViewWithTag(videoCardTag)
        if (videoObj != null && videoObj is LiveClassVideoPlayer) {
            return videoObj
        }

        return null
    }

    /**
     * A pause can arrive before any play, so a missing card is created here. It always ends paused
     * and seeked to action.mPlayerCurrent, with no heartbeat throttling.
     */
    fun pauseVideoCard(action: ActionVideoCardPlayStatus) {
        var videoObj = getVideoCard()
        if (videoObj == null) {
            videoObj = LiveClassVideoPlayer(context)
            videoObj.tag = videoCardTag
            if (indexOfChild(videoObj) != -1) {
                removeView(videoObj)
            }
            addView(videoObj)
            // The new card starts hidden, so the visibility check below sends it through
            // initWithAction rather than updatePlayerUI.
            videoObj.beGone()
        }

        if (videoObj.visibility == View.VISIBLE) {
            videoObj.updatePlayerUI(action)
        } else {
            videoObj.initWithAction(action)
        }

        videoObj.onVideoPause()
        videoObj.adjustPlaybackProgress(action.mPlayerCurrent)
    }

    /**
     * Unlike pauseVideoCard, this keeps playback going and only corrects the position
     * periodically, based on the heartbeat counter passed in by the caller.
     */
    fun updateVideoCard(action: ActionVideoCardPlayStatus, receivedVideoCardHeartbeatTimes: Long) {
        var videoObj = getVideoCard()
        if (videoObj == null) {
            videoObj = LiveClassVideoPlayer(context)
            videoObj.tag = videoCardTag
            if (indexOfChild(videoObj) != -1) {
                removeView(videoObj)
            }
            addView(videoObj)
            videoObj.beGone()
        }

        // A full initWithAction runs when the card is hidden or shouldSwitch reports a different
        // mVideoUrl; otherwise only the UI is refreshed.
        if (videoObj.visibility == View.VISIBLE && !videoObj.shouldSwitch(action.mVideoUrl)) {
            videoObj.updatePlayerUI(action)
        } else {
            videoObj.initWithAction(action)
        }

        // Example: heartbeat counts 0, 5 and 10 trigger a seek to mPlayerCurrent, while 7 does
        // not. Resume is attempted on every playing heartbeat except when currentState is 2.
        if (videoObj.isInPlayingState()) {
            // 每 5 次心跳校准一次播放进度
            val heartbeatOk = receivedVideoCardHeartbeatTimes % 5 == 0L
            if (heartbeatOk) {
                // 播放中，才允许调整播放进度
                videoObj.adjustPlaybackProgress(action.mPlayerCurrent)
            }

            if (videoObj.currentState != 2) {
                videoObj.onVideoResume(false)
            }
        }

    }

    // 视图贴纸
    fun loadBlackboard(fileUrl: String, imageWidth: Int, imageHeight: Int, totalScreenWidth: Int, xOffset: Int) {
        // Reuses the existing blackboard when the tagged child is an SCBlackboardView, and
        // otherwise builds a new one.
        var imageObj = supplementViewWithTag(blackboardImageTag)
        var realImageObj: SCBlackboardView? = null
        if (imageObj != null && imageObj is SCBlackboardView) {
            realImageObj = imageObj
        }

        if (realImageObj == null) {
            realImageObj = SCBlackboardView(context)

        }
        // The tag is assigned on every call, so a newly built view can be found by the remove,
        // move and reload paths.
        realImageObj.tag = blackboardImageTag

        realImageObj.loadContents(fileUrl, imageWidth, imageHeight, totalScreenWidth, xOffset)

        // Removing and then adding again makes the blackboard the last child, which RelativeLayout
        // draws on top of earlier children.
        if (indexOfChild(realImageObj) != -1) {
            removeView(realImageObj)
        }
        addView(realImageObj)

    }

    /**
     * Returns the first child whose tag equals viewTag, or null. With no children the range 0..-1
     * is empty, so the loop body never runs.
     */
    private fun supplementViewWithTag(viewTag: Int): View? {
        for (i in 0..(childCount -1)) {
            val subView = getChildAt(i)
            if (subView.tag == viewTag) {
                return subView
            }
        }

        return null
    }

    // 画板上指针
    private var mPointerDrawableID = 0
    /**
     * The three modes are checked in this priority: eraser first, then pointer colour, then
     * highlighter. When toShow is false and a cursor view exists, it is removed and nothing else
     * happens. A null position returns without any change.
     */
    fun showEraserOrPointer(toShow: Boolean, eraserWidth: SCBrushWidthType?, pointerColor: SCBrushColor?, highlighterWidth: SCBrushWidthType?, highlighterColor: SCBrushColor?, position: SCPointW?) {
        var pointerView = supplementViewWithTag(drawingPointerImageTag)
        if (pointerView != null && !toShow) {
            this.removeView(pointerView)
            return
        }

        if (position == null) {
            return
        }

        var realPointerDrawable: Drawable? = null
        // If eraserWidth, pointerColor and highlighterWidth are all null, this default size stays
        // and pointerID remains 0.
        var pointerSize = mVisibleSize.width / 40
        var pointerID = 0
        if (eraserWidth != null) {
            realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_rubber, null)
            pointerID = 9000
            // Sizes use integer division of the visible width. With a width of 1200, MAX_BIG gives
            // 80 px, EVEN_GIG gives 70, NORMAL gives 60, LINE_BIG gives 4 and any unlisted width
            // gives 15.
            when (eraserWidth) {
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> {
                    pointerSize = mVisibleSize.width / 15
                }
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> {
                    pointerSize = mVisibleSize.width / 17
                }
                SCBrushWidthType.BRUSH_WIDTH_NORMAL,SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> {
                    pointerSize = mVisibleSize.width / 20
                }
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> {
                    pointerSize = mVisibleSize.width / 40
                }
                SCBrushWidthType.BRUSH_WIDTH_LINE_BIG -> {
                    pointerSize = mVisibleSize.width / 260
                }
                SCBrushWidthType.BRUSH_WIDTH_LINE_VERY_BIG -> {
                    pointerSize = mVisibleSize.width / 130
                }
                else -> {
                    pointerSize = mVisibleSize.width / 80
                }
            }
        } else if (pointerColor != null) {
            // Every pointer colour uses width / 20. Any colour not matched below falls through to
            // the orange pen drawable with ID 9008.
            pointerSize = mVisibleSize.width / 20
            if (pointerColor == SCBrushColor.SCBrushColorPointerRed) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_red, null)
                pointerID = 9001
            } else if (pointerColor == SCBrushColor.SCBrushColorPointerGreen) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_green, null)
                pointerID = 9002
            } else if (pointerColor == SCBrushColor.SCBrushColorPointerBlue) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_blue, null)
                pointerID = 9003
            } else if (pointerColor == SCBrushColor.SCBrushColorPointerYellow) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_yellow, null)
                pointerID = 9004
            } else if (pointerColor == SCBrushColor.SCBrushColorPointerRedArrow) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_red_arrow, null)
                pointerID = 9005
            } else if (pointerColor == SCBrushColor.SCBrushColorPointerWhiteArrow) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_white_arrow, null)
                pointerID = 9006
            } else if (pointerColor == SCBrushColor.SCBrushColorPointerWhiteHand) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_white_hand, null)
                pointerID = 9007
            } else {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_orange_pen, null)
                pointerID = 9008
            }
        } else if (highlighterWidth != null) {
            // Any highlighter colour other than yellow or green, null included, gets the red
            // drawable. The size rules are the same as for the eraser.
            if (highlighterColor == SCBrushColor.SCBrushColorHighLightYellow) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_pen_yellow_draw, null)
                pointerID = 9009
            } else if (highlighterColor == SCBrushColor.SCBrushColorHighLightGreen) {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_pen_green_draw, null)
                pointerID = 90010
            } else {
                realPointerDrawable = context.resources.getDrawable(R.drawable.live_class_pointer_pen_red_draw, null)
                pointerID = 90011
            }
            when (highlighterWidth) {
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> {
                    pointerSize = mVisibleSize.width / 15
                }
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> {
                    pointerSize = mVisibleSize.width / 17
                }
                SCBrushWidthType.BRUSH_WIDTH_NORMAL,SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> {
                    pointerSize = mVisibleSize.width / 20
                }
                SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> {
                    pointerSize = mVisibleSize.width / 40
                }
                SCBrushWidthType.BRUSH_WIDTH_LINE_BIG -> {
                    pointerSize = mVisibleSize.width / 260
                }
                SCBrushWidthType.BRUSH_WIDTH_LINE_VERY_BIG -> {
                    pointerSize = mVisibleSize.width / 130
                }
                else -> {
                    pointerSize = mVisibleSize.width / 80
                }
            }
        }
        // A newly made ImageView gets the tag and has the cached ID cleared, so the drawable check
        // below applies an image to it.
        if (pointerView == null) {
            pointerView = ImageView(context)
            pointerView.tag = drawingPointerImageTag
            this.addView(pointerView)
            mPointerDrawableID = 0
        }

        // The drawable is replaced only when the pointer kind changes, which avoids resetting the
        // image on every position update. When pointerID is 0, a new view is left with no image.
        if (mPointerDrawableID != pointerID) {
            when (pointerView) {
                is ImageView -> pointerView.setImageDrawable(realPointerDrawable)
            }
            mPointerDrawableID = pointerID
        }

        // The icon is square, and the position sets its left and top margins, so its top-left
        // corner, not its centre, lands on the point.
        var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(pointerSize, pointerSize)
        layoutParams.leftMargin = position.x
        layoutParams.topMargin = position.y
        pointerView.layoutParams = layoutParams

    }

    private fun getTypingTextView(): TextView? {
        val tvView = supplementViewWithTag(typingTextTag)
        if (tvView != null && tvView is TextView) {
            return tvView
        }

        return null
    }

    /**
     * Creates the typing TextView once and reuses it. Every call reapplies the size, position,
     * text, colour and font size from bean.
     */
    fun showOrUpdateTypingText(bean: SCDrawingTextElement) {
        var tvView = getTypingTextView()
        if (tvView == null) {
            tvView = TextView(context)
            tvView.tag = typingTextTag
            if (indexOfChild(tvView) != -1) {
                removeView(tvView)
            }
            addView(tvView)
        }

        val layoutParams: LayoutParams = LayoutParams(bean.mInputWidth, bean.mInputHeight)
        layoutParams.leftMargin = bean.mXPos
        layoutParams.topMargin = bean.mYPos
        tvView.layoutParams = layoutParams
        tvView.text = bean.mCurrentText
        // Color.parseColor throws IllegalArgumentException when mTextColor is not a colour string
        // it can parse.
        tvView.setTextColor(Color.parseColor(bean.mTextColor))
        // COMPLEX_UNIT_PX takes mLineHeight as raw pixels, so the text size is not scaled by
        // screen density.
        tvView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bean.mLineHeight.toFloat())
    }

}
