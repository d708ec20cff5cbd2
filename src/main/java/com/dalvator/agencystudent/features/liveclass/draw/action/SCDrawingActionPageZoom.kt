/*
 * Holds a zoom of a drawing page, with an anchor point, a drawing size and a scale. Only toString
 * is defined here, and it writes the material, page, size and scale but not the anchor point.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

class SCDrawingActionPageZoom : SCDrawingAction(13) {
    var mAnchorPointX: Int = 0
    var mAnchorPointY: Int = 0
    var mDrawingWidth: Int = 0
    var mDrawingHeight: Int = 0
    var mZoomScale = 1000

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        builder.append(mDrawingIndex).append(",")
        builder.append(mActionType).append(",")
        builder.append(mMaterialID).append(",")
        builder.append(mPageNum).append(",")
        builder.append(mDrawingWidth).append(",")
        builder.append(mDrawingHeight).append(",")
        builder.append(mZoomScale).append(",")
        builder.append(mOriginatorUserID)
        builder.append("]")
        return builder.toString()
    }
}
