/*
 * Bundles the mode, colour, width type and pen width that describe one brush, with predicates that
 * classify it. An eraser is recognised only by the clear colour. isLineStyle and isHighLighter
 * return false for an eraser before they look at the width.
 */
package com.dalvator.agencystudent.features.liveclass.draw.brush

data class SCBrushOpt constructor(
    var mode: SCBrushMode,
    var color: SCBrushColor,
    var width: SCBrushWidthType,
    var penWidth : SCPenWidthType = SCPenWidthType.PEN_WIDTH_NORMAL
) {
    /**
     * Copies references, so the new option shares the same SCBrushColor object, whose color field
     * is mutable.
     */
    constructor(src : SCBrushOpt): this(src.mode,src.color,src.width,src.penWidth)

    fun isSameBrushOpt(opt: SCBrushOpt): Boolean {
        return !(mode !== opt.mode || color != opt.color || width !== opt.width || penWidth !==opt.penWidth)
    }

    fun isEraser(): Boolean {
        return color == SCBrushColor.SCBrushColorClear
    }
    fun isPointer(): Boolean {
        return mode == SCBrushMode.POINTER
    }



    fun isLineStyle(): Boolean {
        val eraser = isEraser()
        if (eraser) {
            return false; // Eraser
        }
        return width == SCBrushWidthType.BRUSH_WIDTH_NORMAL
    }

    fun isHighLighter(): Boolean {
        val eraser = isEraser()
        if (eraser) {
            return false; // Eraser
        }

        return (width == SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT
                || width == SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL
                || width == SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL)

    }

    /**
     * The enum comparison follows declaration order in SCBrushMode, not calligraphyType.
     */
    fun isCalligraphic(): Boolean {
        // PEN through CHALK_INNER are calligraphic modes
        return mode > SCBrushMode.LINE && mode <= SCBrushMode.CHALK_INNER
    }

}
