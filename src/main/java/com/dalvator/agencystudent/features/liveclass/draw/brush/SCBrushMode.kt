/*
 * Lists the brush modes, each with an integer code; SCBrushOpt.isCalligraphic depends on their
 * declaration order.
 */
package com.dalvator.agencystudent.features.liveclass.draw.brush

enum class SCBrushMode(var calligraphyType: Int) {
    DASH(0),
    LINE(1),
    PEN(2),
    WRITING_BRUSH(3),
    GOOSE_FEATHER(4),
    CHALK_OUTER(5),
    CHALK_INNER(6),
    POINTER(7),
    HIGHLIGHTER(8),
    MORE_DASH(100),
    FILL(101)
}
