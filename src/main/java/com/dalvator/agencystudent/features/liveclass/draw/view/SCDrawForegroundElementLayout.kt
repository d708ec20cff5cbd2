/*
 * Shows one foreground element of a drawing area as a RelativeLayout holding a background image
 * plus cancel and expand buttons. Each constructor inflates the same layout and binds the three
 * image views, and initWith then stores the model values, sizes and places the view from its rect
 * through layout margins, and shows or hides the buttons. resizeViews repeats only the placement,
 * for a new rect. The hit tests take points in the parent's coordinates and return false at once
 * when the matching button is disabled.
 */
package com.dalvator.agencystudent.features.liveclass.draw.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.getDrawableExt
import com.dalvator.common.utils.Logger

class SCDrawForegroundElementLayout : RelativeLayout {
    companion object {
        const val SCBLOCK_TYPE_IMAGE : Int = 0
    }

    //  MP: Model Property
    //
    // The ForegroundElementID from model.
    var mElementPathID : Long = 0
    var mElementType : Int = 0
    // The image resource ID
    var mImageID : Int = -1

    // The backSourceURL
    var mUrlPath : String? = null

    // The rect in drawing area helps position all the views.
    var mRectInDrawingArea : Rect = Rect(0, 0, 0, 0)

    // If the foreground elemenet is exitable
    var mExitable : Boolean = false

    // If the foreground element is expandable.
    var mExpandable : Boolean = false

    //  UI View
    lateinit var mImageViewBack : ImageView
    /**
     * Like the other two views, set in every constructor right after inflation, so it is
     * initialized before any other method can run.
     */
    lateinit var mImageCancel : ImageView
    lateinit var mImageExpand : ImageView

    constructor(context: Context) : super(context) {
        // Passing this as root attaches the inflated views as children of this layout, which is
        // what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_live_class_foreground_element, this)
        mImageViewBack = findViewById<ImageView>(R.id.mImageViewBack)
        mImageCancel = findViewById<ImageView>(R.id.mImageViewCancel)
        mImageExpand = findViewById<ImageView>(R.id.mImageViewExpand)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_foreground_element, this)
        mImageViewBack = findViewById<ImageView>(R.id.mImageViewBack)
        mImageCancel = findViewById<ImageView>(R.id.mImageViewCancel)
        mImageExpand = findViewById<ImageView>(R.id.mImageViewExpand)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_foreground_element, this)
        mImageViewBack = findViewById<ImageView>(R.id.mImageViewBack)
        mImageCancel = findViewById<ImageView>(R.id.mImageViewCancel)
        mImageExpand = findViewById<ImageView>(R.id.mImageViewExpand)
    }

    /**
     * Store the values first, then position, then set the button visibility. The image is only
     * changed for the one built-in ID, and otherwise whatever the layout gives is kept.
     */
    fun initWith(elementPathID : Long, elementType : Int, rectInDrawingArea : Rect, imageID : Int, urlPath : String?, exitable : Boolean, expandable : Boolean) {

        Logger.d( "[LiveClass] [DrawingView] [ForegroundElement] elementPathID:" + elementPathID + ",image:" + imageID + ",elementType:" + elementType)

        //  Store the information
        this.mElementPathID = elementPathID
        this.mElementType = elementType
        // The caller's Rect object is kept, not copied, so changing it later changes what
        // isInsideDrawingBlock reports at once, while the on-screen position only follows after
        // resizeViews or initWith.
        this.mRectInDrawingArea = rectInDrawingArea
        this.mImageID = imageID
        this.mUrlPath = urlPath
        this.mExitable = exitable
        this.mExpandable = expandable

        //  position itself
        positionSelf()

        //  Update UI.
        if (this.mExitable) {
            mImageCancel.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mImageCancel.visibility = View.INVISIBLE
        }

        //  Update UI.
        if (this.mExpandable) {
            mImageExpand.visibility = View.VISIBLE
        } else {
            mImageExpand.visibility = View.INVISIBLE
        }

        //  Image ID 1000 shows the built-in drawing block background
        if (mImageID == 1000) {
            mImageViewBack.setImageDrawable(context.getDrawableExt(R.drawable.live_class_drawing_block_bg))
            // FIT_XY stretches the drawable over the full view bounds, ignoring its aspect ratio.
            mImageViewBack.scaleType = ImageView.ScaleType.FIT_XY
        }

    }

    /**
     * Only the rect and the placement change here; button visibility and the background stay as
     * initWith left them.
     */
    fun resizeViews(elementBlockFrame: Rect) {
        //  update the mRect
        this.mRectInDrawingArea = elementBlockFrame

        //  Position self
        positionSelf()
    }

    public fun isCloseToExit(xOffset: Int, yOffset: Int ):Boolean {
        if (mExitable == false) {
            return false
        }

        //  Check if the offset is covered by the exit button
        val rect : Rect = Rect(left + mImageCancel.left, top + mImageCancel.top, left + mImageCancel.left + mImageCancel.width, top + mImageCancel.top + mImageCancel.height)
        if (rect.contains(xOffset, yOffset)) {
            return true
        }

        return false
    }

    public fun isCloseToExpand(xOffset: Int, yOffset: Int ):Boolean {
        if (mExpandable == false) {
            return false
        }

        //  Check if the offset is covered by the expand button
        val rect : Rect = Rect(left + mImageExpand.left, top + mImageExpand.top, left + mImageExpand.left + mImageExpand.width, top + mImageExpand.top + mImageExpand.height)
        if (rect.contains(xOffset, yOffset)) {
            return true
        }

        return false
    }

    public fun isInsideDrawingBlock( xOffset : Int, yOffset : Int) : Boolean {

        //  Check if the offset is inside the drawing block rect
        if (mRectInDrawingArea.contains(xOffset, yOffset)) {
            return true
        }

        return false
    }


    /*  Private */
    private fun positionSelf() {
        //  Initialize the layout parameters
        val layoutParams : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(mRectInDrawingArea.width(), mRectInDrawingArea.height())
        layoutParams.topMargin = mRectInDrawingArea.top
        layoutParams.leftMargin = mRectInDrawingArea.left

        // setLayoutParams requests a new layout pass, so the size and margins take effect on the
        // next layout.
        this.setLayoutParams(layoutParams)
    }


}
