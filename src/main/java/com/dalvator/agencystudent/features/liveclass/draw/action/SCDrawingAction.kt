/*
 * Base class for drawing actions on a material page. It identifies the page by material ID and
 * page number, and it carries a drawing index, a send flag and a receive timestamp. The default
 * hooks do nothing: mergeWith returns null and toString returns an empty string, so subclasses
 * override them to merge or serialize. brushWidthFromInt maps wire width codes to brush types.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType

open class SCDrawingAction(actionType: Int) : SCAction(actionType) {

    /**
     * Material 42 on page 3 gives the key "42_3".
     */
    fun getPageKey(): String {
        return "${mMaterialID}_${mPageNum}"
    }

    override var mDrawingIndex: Int = 0

    var mMaterialID: Long = 0
    var mPageNum: Int = 0
    var mSendData: Boolean = true

    //接收时的时间戳
    var mTimeStampReceiving: Long = 0

    /**
     * A null result means this action cannot be merged with the other one.
     */
    open fun mergeWith(anotherAction: SCDrawingAction): SCDrawingAction? {
        return null
    }

    override fun toString(): String {
        return ""
    }


    companion object {
        /**
         * Only the listed codes are matched and all others fall back to NORMAL; for example 5
         * gives NORMAL, but 0 gives UNKNOWN.
         */
        fun brushWidthFromInt(brushWidth: Int): SCBrushWidthType {
            when (brushWidth) {
                0 -> return SCBrushWidthType.BRUSH_WIDTH_UNKNOWN
                1 -> return SCBrushWidthType.BRUSH_WIDTH_GRID
                2 -> return SCBrushWidthType.BRUSH_WIDTH_DASH
                3 -> return SCBrushWidthType.BRUSH_WIDTH_NORMAL
                20 -> return SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG
                27 -> return SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG
                41 -> return SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT
                82 -> return SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL
                123 -> return SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL
                130 -> return SCBrushWidthType.BRUSH_WIDTH_LINE_VERY_BIG
                260 -> return SCBrushWidthType.BRUSH_WIDTH_LINE_BIG
            }
            return SCBrushWidthType.BRUSH_WIDTH_NORMAL
        }


    }
}
