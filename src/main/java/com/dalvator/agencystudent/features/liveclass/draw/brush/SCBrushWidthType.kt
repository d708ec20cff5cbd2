/*
 * Enumerates the brush width types, each with an integer code. The codes do not follow declaration
 * order, and SCBrushOpt matches on the constants themselves, never on the codes.
 */
package com.dalvator.agencystudent.features.liveclass.draw.brush

enum class SCBrushWidthType(var brushWidthType: Int) {
    BRUSH_WIDTH_UNKNOWN(0),
    BRUSH_WIDTH_GRID(1),
    BRUSH_WIDTH_DASH(2),
    BRUSH_WIDTH_NORMAL(3),
    BRUSH_WIDTH_HIGHLIGHT_MAX_BIG(20),
    BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG(27),
    BRUSH_WIDTH_HIGHLIGHT(41),
    BRUSH_WIDTH_HIGHLIGHTS_SMALL(82),
    BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL(123),

    // 网格指定尺寸
    BRUSH_WIDTH_LINE_BIG(260),
    BRUSH_WIDTH_LINE_VERY_BIG(130)
}
