/*
 * Shows a bitmap-sized image at a point in a parent for as long as show keeps being called. The
 * first call adds the view and starts a removal check, and later calls only move it and refresh
 * the access time.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dalvator.common.extensions.validateActivity

class CFloatImageView : ImageView {

    fun show(vp: ViewGroup, x: Float, y: Float) {
        RelativeLayout.LayoutParams(w, h).also {
            it.leftMargin = x.toInt()
            it.topMargin = y.toInt()
            layoutParams = it
        }
        mLastAccessTime = System.currentTimeMillis()
        // mIsDisplay stops the view from being added twice and stops a second check loop from
        // starting.
        if (!mIsDisplay) {
            mIsDisplay = true
            vp.addView(this)
            extend(vp)
            setImageBitmap(bm)
        }
    }

    // Keeps the view shown while show() is called again within 150 ms, then removes it
    private fun extend(vp: ViewGroup) {
        if (!context.validateActivity()) return
        if (System.currentTimeMillis() - mLastAccessTime < 150) {
            // Waits out the rest of the 150 ms window plus 3 ms; for example, 100 ms after the
            // last call it retries in 53 ms.
            Handler(Looper.getMainLooper()).postDelayed({ extend(vp) }, 150 - (System.currentTimeMillis() - mLastAccessTime) + 3)
        } else {
            mIsDisplay = false
            vp.removeView(this)
        }
    }

    var mIsDisplay = false
    var mLastAccessTime: Long = 0
    var w: Int = 0
    var h: Int = 0
    var bm: Bitmap? = null

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, bmp: Bitmap) : super(context) {
        bm = bmp
        w = bmp.width
        h = bmp.height
    }

}
