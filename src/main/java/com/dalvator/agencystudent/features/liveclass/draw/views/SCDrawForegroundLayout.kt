/*
 * Places the whiteboard's foreground elements as child views over the drawing. A single call,
 * redrawForegroundLayout, does the work in two passes. First it removes element views: all of them
 * when checkParent is set, otherwise only those whose path ID matches no current element tag. Then
 * it adds a view for each element that has none yet, sized by scaling the element's drawing
 * coordinates to the view, and loads the element's image from its local resource file. A view is
 * matched to its element through its view tag, which is set to the element's mTag.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.widget.RelativeLayout

import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.view.SCDrawForegroundElementLayout
import com.dalvator.agencystudent.utils.FileUtils

/**
 * Foreground layer of the whiteboard: one SCDrawForegroundElementLayout per foreground element of
 * the current page (drawing blocks, images laid over the strokes).
 */
class SCDrawForegroundLayout : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * With checkParent every element view is built again; without it only elements not shown yet
     * are added.
     */
    fun redrawForegroundLayout(checkParent: Boolean, zoomScale: Float, dataSource: SCDrawDataSourceInterface, needVisibleSize: Size) {
        // The loop below walks a copy of the data source's list.
        val elements = ArrayList(dataSource.reservoirForegroundElements())
        // Children are visited from the last index down, so removeViewAt does not shift the
        // indices still to be visited. Children that are not element views are always kept.
        for (index in childCount - 1 downTo 0) {
            val child = getChildAt(index)
            if (child is SCDrawForegroundElementLayout && (checkParent || elements.none { it.mTag == child.mElementPathID })) {
                removeViewAt(index)
            }
        }
        for (element in elements) {
            // An element whose tag already has a view keeps that view unchanged. Because the tag
            // is set before addView, a second element with the same tag in this list gets no view
            // of its own.
            if (findViewWithTag<SCDrawForegroundElementLayout>(element.mTag) != null) {
                continue
            }
            // An element with no recorded visible width (0 or less) is scaled against the default
            // drawing width, which also avoids dividing by zero.
            val sourceWidth = if (element.mVisibleWidth > 0) element.mVisibleWidth else SCDrawingDefines.visibleDrawingWidth
            // Example: a view 1000 px wide, sourceWidth 500 and zoomScale 1.5 give a factor of 3.
            // An element at (10, 20) of size 100x50 then becomes Rect(30, 60, 330, 210). toInt
            // truncates each edge.
            val factor = needVisibleSize.width.toFloat() / sourceWidth * zoomScale
            val rect = Rect(
                (element.mTopLeftX * factor).toInt(),
                (element.mTopLeftY * factor).toInt(),
                ((element.mTopLeftX + element.mWidth) * factor).toInt(),
                ((element.mTopLeftY + element.mHeight) * factor).toInt()
            )
            val elementView = SCDrawForegroundElementLayout(context)
            elementView.tag = element.mTag
            addView(elementView)
            elementView.initWith(element.mTag, element.mElementType, rect, element.mImageID, element.mFileUrl, element.mExitable, element.mExpandable)
            // An empty URL, a missing file or a decode that returns null each leave the image
            // unset, without any error.
            if (element.mFileUrl.isNotEmpty()) {
                val file = FileUtils.getResourceFileFromUrl(element.mFileUrl)
                if (file.exists()) {
                    BitmapFactory.decodeFile(file.absolutePath)?.let { elementView.mImageViewBack.setImageBitmap(it) }
                }
            }
        }
    }
}
