/*
 * Holds the position, size, title and file url of one element in unzoomed coordinates, and builds
 * a CElementLayout for it scaled by a zoom factor.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.Rect

class CDrawingElement(tag: Int) {

    var mElementType: Int = 0
    var mDefaultBmpId: Int = 0
    var mTopLeftX: Int = 0
    var mTopLeftY: Int = 0
    var mWidth: Int = 0
    var mHeight: Int = 0
    var mTag: Int = 0
    var mTitleHeight = 0
    var mTitleText: String? = null
    var mFileUrl = ""
    var mImageID = -1

    init {
        mTag = tag
    }

    /**
     * Every coordinate and the title height are multiplied by zoomScale and truncated: mTopLeftX
     * 10, mWidth 100 and zoomScale 1.5 give left 15 and right 165. An empty mFileUrl falls back to
     * defaultUrlString, both for mUrlString and for initWith.
     */
    fun getElementView(context: Context, zoomScale: Float, defaultUrlString: String = ""): CElementLayout {
        val elementView = CElementLayout(context)

        elementView.mUrlString = if (mFileUrl == "") defaultUrlString else mFileUrl
        elementView.mUserName = mTitleText

        elementView.initWith(mTag, mTitleText, if (mFileUrl == "") defaultUrlString else mFileUrl,
                Rect((mTopLeftX * zoomScale).toInt(), (mTopLeftY * zoomScale).toInt(), ((mTopLeftX + mWidth) * zoomScale).toInt(),
                        ((mTopLeftY + mHeight) * zoomScale).toInt()), (mTitleHeight * zoomScale).toInt())

        return elementView
    }

    companion object {
        const val PHOTO_POSTING = 1
        const val TEACHING_PPT = 0
        const val SCREEN_CUT_PORTION = 2
        const val SCREEN_BLOCK = 100

        const val DEFAULT_PPT_URL = "_DEFAULT_PPT_URL"
    }
}
