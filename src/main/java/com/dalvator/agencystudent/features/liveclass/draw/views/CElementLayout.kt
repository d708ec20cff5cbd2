/*
 * Builds a positioned board element: initWith creates an image view, adds a name tag only when a
 * user name is given, and adds a centred title view, then resizeViews places the whole layout over
 * a target rectangle. With a name tag, the layout grows by the tag height and moves up by that
 * amount, so the image still covers the rectangle and the tag sits just above it. setImagePath
 * loads a local file into the image with Glide. initWith must run before resizeViews or
 * setImagePath, because both use the lateinit views it creates.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.agencystudent.features.liveclass.views.NameTagTextView
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.R
import com.dalvator.imageloader.GlideApp
import com.dalvator.teacher.utils.DomainManager

class CElementLayout : RelativeLayout {
    private lateinit var mImageView: ImageView
    private lateinit var mTitleView: TextView
    private lateinit var mNameTagView: NameTagTextView
    var mUrlString: String? = null
        get() = DomainManager.getAvailableUrl(field)
    var mUserName: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun initWith(tag: Int, userName: String?, urlString: String, rect: Rect, nameTagHeight: Int) {
        this.tag = tag
        mUserName = userName
        mUrlString = urlString
        if (mUserName == null) {
            mImageView = ImageView(context)
            addView(mImageView)
        } else {
            mImageView = ImageView(context)
            addView(mImageView)
            mNameTagView = NameTagTextView(context)
            addView(mNameTagView)
        }

        mTitleView = TextView(context)
        mTitleView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.addRule(CENTER_IN_PARENT)
        }
        addView(mTitleView)

        mImageView.scaleType = ImageView.ScaleType.FIT_XY
        resizeViews(rect, nameTagHeight)
    }

    fun resizeViews(rect: Rect, nameTagHeight: Int) {
        // For example, rect (10, 100, 210, 250) with a 20 px tag gives a 200x170 layout at left
        // 10, top 80; the tag takes the top 20 px, and the image, offset by 20, lands at y 100.
        layoutParams = RelativeLayout.LayoutParams(rect.right - rect.left, rect.bottom - rect.top + nameTagHeight).also {
            it.leftMargin = rect.left
            it.topMargin = rect.top - nameTagHeight
        }
        // This branch must match initWith, because mNameTagView is only initialised when mUserName
        // was non-null.
        if (mUserName == null) {
            mImageView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            mNameTagView.layoutParams = RelativeLayout.LayoutParams(rect.right - rect.left, nameTagHeight)
            mNameTagView.setText(mUserName)
            mImageView.layoutParams = RelativeLayout.LayoutParams(rect.right - rect.left, rect.bottom - rect.top).also {
                it.topMargin = nameTagHeight
            }
        }
    }

    fun setImagePath(path: String, defaultResId: Int) {
        val file = FileUtils.getResourceFileFromUrl(path)
        GlideApp.with(mImageView).load(file.absolutePath)
                .placeholder(R.drawable.error_img_place)
                .error(R.drawable.error_img_place).apply { //当没有传递时，默认显示占位符
                    if (defaultResId != 0) {
                        error(defaultResId)
                    }
                }
                .into(mImageView)
    }
}
