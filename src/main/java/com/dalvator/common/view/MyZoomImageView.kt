/*
 * Shows one ImageView inside a LinearLayout and lets the user zoom and pan it by touch.
 * dispatchTouchEvent takes over every gesture. A second ACTION_DOWN within 300 ms animates between
 * scale 1 and 3. A two-finger move turns the change in finger spacing into a new scale for
 * handleImageViewZoom, and a one-finger move pans through handleImageViewMove. Zooming resizes the
 * ImageView to the container size times the scale and shifts it with translationX/Y, so
 * mLastScaleSize and the translation together describe what is shown.
 */
package com.dalvator.common.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.utils.DisplayUtils

class MyZoomImageView : LinearLayout {

    private val mImageView = ImageView(context)
    /**
     * Last single-finger position, used to compute pan deltas; -1 marks that no gesture is in
     * progress.
     */
    private var mLastMoveX = -1F
    private var mLastMoveY = -1F
    /**
     * Current scale relative to the container, where 1 is the fitted size; the zoom and double-tap
     * code read it as the previous scale.
     */
    private var mLastScaleSize = 1F
    /**
     * Finger spacing from the previous two-finger move; a negative value means the pinch has no
     * baseline yet.
     */
    private var mOriginPointBetween = -1.0
    /**
     * Time of the previous ACTION_DOWN; because it starts at construction time, a tap within 300
     * ms of creation counts as a double tap.
     */
    private var mLastClickTime = System.currentTimeMillis()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        addView(mImageView)
        mImageView.adjustSize(-1, -1)
    }

    /**
     * Handles every event itself and returns true without calling super.dispatchTouchEvent, so the
     * inner ImageView never receives touches. Secondary pointer down and up events match none of
     * the branches.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onInterceptTouchEvent(event)
        }

        when (event.action) {
            MotionEvent.ACTION_UP -> {
                mOriginPointBetween = -1.0
                mLastMoveX = -1F
                mLastMoveY = -1F
            }

            MotionEvent.ACTION_DOWN -> {
                if (System.currentTimeMillis() - mLastClickTime < 300) {
                    handleImageViewDoubleClickSize(event.x, event.y)
                }
                mLastClickTime = System.currentTimeMillis()
                mLastMoveX = event.x
                mLastMoveY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                // One finger pans only when the image is wider than this view; otherwise the last
                // position is not updated.
                if (event.pointerCount == 1) {
                    mOriginPointBetween = -1.0
                    if (mImageView.width > width) {
                        handleImageViewMove(event.x - mLastMoveX, event.y - mLastMoveY)
                        mLastMoveX = event.x
                        mLastMoveY = event.y
                    }
                } else if (event.pointerCount == 2) {
                    // The first two-finger move only records the baseline spacing, so zooming
                    // starts from the next move.
                    if (mOriginPointBetween < 0) {
                        // 获取两个点之间的距离
                        mOriginPointBetween = spacing(event)
                    } else {
                        val newSpacing = spacing(event)
                        // Both branches give (new - old) / old, the relative change since the
                        // previous move, added to the current scale: spacing 100 to 110 at scale 1
                        // gives 1.1. The baseline is then replaced by newSpacing, so each move
                        // adds only its own change.
                        val scaleSize = (if (newSpacing > mOriginPointBetween) { // 表示放大
                            (newSpacing - mOriginPointBetween) / mOriginPointBetween
                        } else { // 表示缩小
                            -(mOriginPointBetween - newSpacing) / mOriginPointBetween
                        } + mLastScaleSize).toFloat()
                        handleImageViewZoom(
                                scaleSize.toFloat(),
                                (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2
                        )
                        mOriginPointBetween = newSpacing
                    }
                }
            }
        }
        return true
    }

    /**
     * 缩放图片
     * @param scaleSize 缩放倍数, 范围为0 至 正无穷
     * @param originX 参考点x
     * @param originY 参考点y
     */
    private fun handleImageViewZoom(scaleSize: Float, originX: Float, originY: Float) {
        // Scales of 0.3 or below are ignored, which bounds how far a pinch can shrink the image.
        if (scaleSize <= 0.3f) {
            return
        }

        val originalTranslationX = mImageView.translationX
        val originalTranslationY = mImageView.translationY

        mImageView.adjustSize((width * scaleSize).toInt(), (height * scaleSize).toInt())


        // 放大
        when {
            // Keeps the focal point over the same spot of the image, since the distance from the
            // focal point to the left edge grows by scaleSize / mLastScaleSize. With originX 100,
            // translation 0 and scale 1 to 1.1, translationX becomes 100 - 110 = -10.
            scaleSize > mLastScaleSize -> {
                mImageView.translationX = originX - ((originX - originalTranslationX) * scaleSize) / mLastScaleSize
                mImageView.translationY = originY - ((originY - originalTranslationY) * scaleSize) / mLastScaleSize
            }
            // Starting from the original scale there is no offset ratio to apply, so the offset is kept.
            mLastScaleSize == 1F -> {
            }
            // 缩小
            else -> {
                // Shrinking moves the offset linearly toward zero as the scale nears 1: from scale
                // 2 at translation -100, scale 1.5 gives -100 * 0.5 / 1 = -50.
                mImageView.translationX = ((scaleSize - 1) * originalTranslationX) / (mLastScaleSize - 1)
                mImageView.translationY = ((scaleSize - 1) * originalTranslationY) / (mLastScaleSize - 1)
            }
        }
        // Must come after the translation math, which uses the old value as the previous scale.
        mLastScaleSize = scaleSize
    }

    /**
     * Animates over 150 ms, either from scale 1 to 3 around the tap point or from the current
     * scale back to 1 while the offset shrinks to zero.
     */
    private fun handleImageViewDoubleClickSize(originX: Float, originY: Float) {
        val endScaleSize = if (mLastScaleSize == 1F) { // 则放大3倍
            3F
        } else { // 回归原大小
            1F
        }

        // 是回归还是放大
        val animator = if (mLastScaleSize == 1F) {
            ValueAnimator.ofFloat(1F, 3F)
        } else {
            ValueAnimator.ofFloat(mLastScaleSize, 1F)
        }

        animator.duration = 150
        var animValue = 0f

        val point = IntArray(2)
        mImageView.getLocationOnScreen(point)

        val originalTranslationX = mImageView.translationX
        val originalTranslationY = mImageView.translationY
        animator.addUpdateListener {
            animValue = it.animatedValue as Float
            mImageView.adjustSize((width * animValue).toInt(), (height * animValue).toInt())
            // mLastScaleSize changes only in onAnimationEnd, so this check gives the same answer
            // on every frame. Zooming in sets translation to origin * (1 - value), which keeps the
            // tapped point fixed when the offset starts at zero: a tap at 200 with value 3 gives
            // -400.
            if (mLastScaleSize == 1F) {
                mImageView.translationX = originX - originX * animValue
                mImageView.translationY = originY - originY * animValue
            } else { // 回归原大小
                // Share of the way back still left, running from 1 at the start to 0 at scale 1:
                // from scale 3, value 2 gives 0.5 and halves the starting offset.
                val scaleSize = (animValue - endScaleSize) / (mLastScaleSize - endScaleSize)
                mImageView.translationX = (scaleSize * originalTranslationX)
                mImageView.translationY = (scaleSize * originalTranslationY)
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Stored only at the end, so touches during the 150 ms still read the old scale.
                mLastScaleSize = endScaleSize
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        animator.start()
    }

    /**
     * 计算两个触摸点的距离
     */
    private fun spacing(event: MotionEvent): Double {
        // Returns 0 unless exactly two pointers are down; otherwise returns the straight-line
        // distance between pointers 0 and 1.
        if (event.pointerCount != 2) {
            return 0.0
        } else {
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            return Math.sqrt(((x * x + y * y).toDouble()))
        }
    }

    /**
     * 拖动图片
     */
    private fun handleImageViewMove(xLength: Float, yLength: Float) {
        // Panning works only while the image is zoomed in beyond the fitted size.
        if (mLastScaleSize <= 1F) {
            return
        }

        // Stops a leftward drag once the right edge is at or inside the screen width, and the next
        // check stops a rightward drag once the left edge reaches 0; either return also drops the
        // vertical part of the move.
        if (mImageView.translationX + mImageView.width <= DisplayUtils.getScreenWidthPixels(context) && xLength < 0) {
            return
        }

        if (mImageView.translationX >= 0 && xLength > 0) {
            return
        }

        // The new offset is clamped so the image covers the view: x stays within [-(imageWidth -
        // width), 0], so an image of 3000 in a view of 1000 allows -2000 to 0. y is clamped the
        // same way using heights.
        var newX = mImageView.translationX + xLength
        var newY = mImageView.translationY + yLength

        // 限制最大最小值
        if (newX > 0) {
            newX = 0F
        }
        if (newX < -(mImageView.width - width)) {
            newX = -mImageView.width.toFloat() + width.toFloat()
        }
        if (newY > 0) {
            newY = 0F
        }
        if (newY < -(mImageView.height - height)) {
            newY = -mImageView.height.toFloat() + height.toFloat()
        }
        mImageView.translationX = newX
        mImageView.translationY = newY
    }

    /**
     * Resets the gesture and scale fields only; the ImageView's size and translation stay as they
     * are.
     */
    private fun resetViewPage() {
        mLastMoveX = -1F
        mLastMoveY = -1F
        mLastScaleSize = 1F
        mOriginPointBetween = -1.0
    }

    /**
     * Exposes the inner ImageView; changing its size or translation directly is not reflected in
     * mLastScaleSize.
     */
    fun getTureImageView(): ImageView {
        return mImageView
    }

    /**
     * Loading goes through the loadFromUrl extension and leaves the zoom state unchanged.
     */
    fun loadImage(fileUrl: String) {
        mImageView.loadFromUrl(fileUrl)
    }

}
