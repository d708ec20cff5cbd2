/*
 * Places one background element at a given rectangle of its parent: an image alone, or, when a
 * user name is given, the image below a name tag made of a centred label over a thin gray line.
 * initWithUserNameAndUrl creates the child views and then calls resizeViews, which can be called
 * again to follow a new rectangle, and setImageBitmap fills the image. Both later methods use
 * lateinit views, so initWithUserNameAndUrl must run first.
 */
package com.dalvator.agencystudent.features.liveclass.draw.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.utils.DomainManager

class SCDrawBackgroundElementLayout: RelativeLayout {

    companion object{
        const val TAG = "SCDrawBackgroundElementLayout"
    }

    /**
     * Reads return DomainManager.getAvailableUrl applied to the stored value, not the raw string
     * that was set.
     */
    var mUrlString: String? = null
    get() = DomainManager.getAvailableUrl(field)

    var mUserName: String? = null
    private lateinit var mImageView: ImageView
    private lateinit var mSeparatorView: View
    private lateinit var mTextView: TextView

    /**
     * Fraction of the name tag height left empty above the label.
     */
    private var mNameTagUpMarginPercent: Float = 0.2f


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun initWithUserNameAndUrl(userName:String?, urlString: String, rect: Rect, nameTagHeight: Int) {
        Logger.d("$TAG : initWithUserNameAndUrl  userName  = $userName  ,  urlString = $urlString  ,  rect =  $rect  ,  nameTagHeight = $nameTagHeight ")
        this.mUserName = userName
        this.mUrlString = urlString

        // The separator and text views exist only when userName is non-null; resizeViews decides
        // by mUserName, so it must not turn non-null after a null init.
        if (this.mUserName == null) {
            this.mImageView = ImageView(context)
            this.mImageView.scaleType = ImageView.ScaleType.FIT_XY
            this.addView(this.mImageView)
        }else {
            this.mImageView = ImageView(context)
            this.mImageView.scaleType = ImageView.ScaleType.FIT_XY
            this.addView(this.mImageView)

            this.mSeparatorView = View(context)
            this.addView(this.mSeparatorView)

            this.mTextView = TextView(context)
            this.addView(this.mTextView)

        }

        resizeViews(rect, nameTagHeight)
    }


    fun resizeViews(rect: Rect, nameTagHeight: Int) {
        Logger.d("$TAG : resizeViews rect  = $rect  ,  nameTagHeight = $nameTagHeight ")
        var rectLayout = LayoutParams(rect.width(), rect.height())
        rectLayout.leftMargin = rect.left
        rectLayout.topMargin = rect.top
        this.layoutParams = rectLayout

        if (this.mUserName == null) {
            this.mImageView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT)
        }else {
            val separatorViewLayout = LayoutParams(rect.width() , 1)
            separatorViewLayout.leftMargin = 0;
            val nameTagHeightFloat = nameTagHeight.toFloat()
            // Puts the line at the label's vertical centre: tag height 100 gives 20 + 80 / 2 = 60,
            // midway in the label spanning 20 to 100.
            separatorViewLayout.topMargin = (nameTagHeightFloat * this.mNameTagUpMarginPercent).toInt() + ((1.0f - this.mNameTagUpMarginPercent) * nameTagHeightFloat).toInt() / 2
            this.mSeparatorView.layoutParams = separatorViewLayout
            this.mSeparatorView.setBackgroundColor(Color.DKGRAY)

            val textWidth = DisplayUtils.dp2px(context, 200f)
            val textViewLayout = LayoutParams(textWidth , ((1.0f - this.mNameTagUpMarginPercent) * nameTagHeightFloat).toInt())
            // Centres the label, dp2px(200) pixels wide, on the element; when the element is
            // narrower than the label this margin goes negative.
            textViewLayout.leftMargin =  (rect.right - rect.left) /2 - textWidth / 2
            textViewLayout.topMargin = (nameTagHeightFloat * mNameTagUpMarginPercent).toInt()
            this.mTextView.layoutParams = textViewLayout
            this.mTextView.text = mUserName

            this.mTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            this.mTextView.gravity = Gravity.CENTER
            // The label is added after the separator, so it is drawn over it and its white box
            // hides the line's middle, leaving the line visible on each side.
            this.mTextView.setBackgroundColor(Color.WHITE)

            // The image fills the rest below the tag: a 600x500 rect with tag height 100 gives a
            // 600x400 image at y 100.
            val imageViewLayout = LayoutParams(rect.width(), rect.height() - nameTagHeight)
            imageViewLayout.leftMargin = 0
            imageViewLayout.topMargin = nameTagHeight
            this.mImageView.layoutParams = imageViewLayout
        }
    }

    fun setImageBitmap(bitmap: Bitmap) {
        Logger.d("$TAG : setImageBitmap bitmap  = $bitmap")
        this.mImageView.setImageBitmap(bitmap)
    }
}
