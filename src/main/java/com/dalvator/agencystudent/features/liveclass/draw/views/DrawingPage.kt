/*
 * Holds one page's drawing state: its image material, offsets, background and foreground elements,
 * coordinate systems and paths. updateMaterials fills in the material only while no local image
 * path is set, then rebuilds the page through initPathsAndElements, which empties every list and
 * seeds one background element for the page image.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import com.dalvator.agencystudent.features.liveclass.draw.manager.DrawPathIdManager
import com.dalvator.agencystudent.features.liveclass.draw.model.SCCoordinatesModel
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingElement
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath

class DrawingPage(
        val mPageKey: String,
        var indicatorText: String,
        var imageLocalFilePath: String,
        var originUrl: String,
        var width: Int,
        var height: Int
) {
    var mLastDrawingTopOffset: Int = 0
    var mMaxDrawingYOffset: Int = 0

    var mArrayOfBackgroundElements: ArrayList<SCDrawingElement> = ArrayList()
    var mArrayOfForegroundElements: ArrayList<SCDrawingElement> = ArrayList()
    var mArrayOfCoordinateSystems: ArrayList<SCCoordinatesModel> = ArrayList()
    var mArrayOfPaths: ArrayList<SCPath> = ArrayList()

    fun updateMaterials(imageLocalFilePath: String, originUrl: String, vWidth: Int, vHeight: Int) {
        // Applies only once: after a non-empty path is stored, later calls are ignored.
        if (this.imageLocalFilePath.isEmpty()) {
            this.imageLocalFilePath = imageLocalFilePath
            this.originUrl = originUrl
            this.width = vWidth
            this.height = vHeight
            initPathsAndElements()
        }
    }

    fun initPathsAndElements() {
        mLastDrawingTopOffset = 0
        mMaxDrawingYOffset = 0
        mArrayOfPaths.clear()
        mArrayOfBackgroundElements.clear()
        mArrayOfForegroundElements.clear()
        mArrayOfCoordinateSystems.clear()

        // Each reset takes a fresh entity ID from DrawPathIdManager.
        SCDrawingElement(DrawPathIdManager.getNextEntityID(true)).also {
            it.mElementType = 0
            it.mTopLeftX = 0
            it.mTopLeftY = 0
            it.mWidth = SCDrawingDefines.visibleDrawingWidth
            // Keeps the image aspect ratio in integer math by multiplying before dividing; with a
            // visible width of 1000 and an 800x600 image, this gives 750. A zero width throws.
            it.mHeight = SCDrawingDefines.visibleDrawingWidth * height / width
            it.mFileUrl = originUrl
            it.mTitleText = null
            mArrayOfBackgroundElements.add(it)
        }
    }

    fun elementTypeForUrl(fileUrl: String): Int? {
        // A linear scan where the first matching URL wins; null means no background element uses
        // that URL.
        for (element in mArrayOfBackgroundElements)
            if (element.mFileUrl.equals(fileUrl)) return element.mElementType
        return null
    }
}
