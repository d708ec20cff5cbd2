/*
 * Cross-fades between two stacked ImageViews. pushNewBitmap puts the bitmap into whichever layer
 * is currently faint and starts a Handler message loop that moves the bottom layer's alpha by 0.1
 * every 100 ms, always keeping the top layer's alpha at 1 minus that value. The direction flag and
 * mBottomLayerAlpha are shared between pushNewBitmap and the handler, and the top layer's alpha
 * decides which layer counts as current. pushNewHighFPSNewBitmap skips the fade and writes
 * straight into the top layer.
 */
package com.dalvator.agencystudent.features.liveclass

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible

class SCUserHeadImageRender : RelativeLayout {

    constructor(context: Context):super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet):super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle:Int):super(context, attrs, defStyle) {
        initView()
    }

    companion object {
        const val TAG = "SCUserHeadImageRender"

        const val MSG_START_ALPHA_CHANGE = 0
        const val MSG_ALPHA_CHANGE_DELAY = 100L
        const val MSG_ALPHA_CHANGE_RANGE = 0.1f

        /**
         * These are the bounds the fade steps toward: the bottom layer fades in until it reaches
         * at least 0.8, and out until it is no longer above this minimum.
         */
        const val ALPHA_MIN_VALUE = 0.19999999f
        const val ALPHA_MAX_VALUE = 0.8f
    }

    private lateinit var mBottomLayerImageView: ImageView
    private lateinit var mTopLayerImageView: ImageView
    /**
     * This is the fade direction read by each handler tick: true means the bottom layer is fading
     * in.
     */
    private var isBottomImageWillShow = true
    var mBottomLayerAlpha = 0.19999999f

    /**
     * The no-argument Handler uses the looper of the thread constructing the view, so ticks run
     * there.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object: Handler() {
        override fun handleMessage(msg: Message?) {
            when(msg?.what) {
                MSG_START_ALPHA_CHANGE -> {
                    // For example, starting at the minimum, one tick gives the bottom about 0.3
                    // and the top about 0.7. The tick reschedules only while still below the max,
                    // so the last step can land at or past 0.8.
                    if (isBottomImageWillShow) {
                        mBottomLayerAlpha += MSG_ALPHA_CHANGE_RANGE
                        mTopLayerImageView.alpha = 1 - mBottomLayerAlpha
                        mBottomLayerImageView.alpha = mBottomLayerAlpha
                        if (mBottomLayerAlpha < ALPHA_MAX_VALUE) {
                            sendEmptyMessageDelayed(MSG_START_ALPHA_CHANGE, MSG_ALPHA_CHANGE_DELAY)
                        }
                    } else {
                        // This is the mirror case: each tick subtracts 0.1 and stops once the
                        // value is no longer above the minimum.
                        mBottomLayerAlpha -= MSG_ALPHA_CHANGE_RANGE
                        mBottomLayerImageView.alpha = mBottomLayerAlpha
                        mTopLayerImageView.alpha = 1 - mBottomLayerAlpha
                        if (mBottomLayerAlpha > ALPHA_MIN_VALUE) {
                            sendEmptyMessageDelayed(MSG_START_ALPHA_CHANGE, MSG_ALPHA_CHANGE_DELAY)
                        }
                    }
                }
            }

        }
    }

    private fun initView() {
        // Every constructor calls this, so both lateinit views are assigned before any push.
        LayoutInflater.from(context).inflate(R.layout.view_live_class_user_head_image_render_layout, this)
        mBottomLayerImageView = findViewById(R.id.bottomLayerIV)
        mTopLayerImageView = findViewById(R.id.topLayerIV)
        // The bottom layer starts gone and is made visible when a new bitmap is pushed into it.
        mBottomLayerImageView.beGone()
        mTopLayerImageView.beVisible()
    }

    fun pushNewBitmap(newBitmap: Bitmap) {
        // When the top layer is dominant, the new bitmap goes into the bottom layer, starting
        // faint and fading in. Otherwise it goes into the top layer while the bottom starts at 0.8
        // (top 0.2) and fades out.
        if (mTopLayerImageView.alpha > 0.5f) { //鉴定当前显示的是上层图
            mBottomLayerAlpha = ALPHA_MIN_VALUE
            isBottomImageWillShow = true
            mBottomLayerImageView.alpha = mBottomLayerAlpha
            mTopLayerImageView.alpha = 1 - mBottomLayerAlpha
            mBottomLayerImageView.setImageBitmap(newBitmap)
            mBottomLayerImageView.beVisible()
        } else {
            mBottomLayerAlpha = ALPHA_MAX_VALUE
            isBottomImageWillShow = false
            mBottomLayerImageView.alpha = mBottomLayerAlpha
            mTopLayerImageView.alpha = 1 - mBottomLayerAlpha
            mTopLayerImageView.setImageBitmap(newBitmap)
        }
        // Dropping pending ticks keeps a single fade chain running, restarted from the alphas just
        // reset.
        handler.removeMessages(MSG_START_ALPHA_CHANGE)
        handler.sendEmptyMessageDelayed(MSG_START_ALPHA_CHANGE, MSG_ALPHA_CHANGE_DELAY)
    }

    /**
     * 以高帧率刷新图片
     */
    fun pushNewHighFPSNewBitmap(newBitmap: Bitmap) {
        // Only the bitmap changes here; alphas and any fade in progress are left as they are.
        mTopLayerImageView.setImageBitmap(newBitmap)
    }
}
