/*
 * Pen width choices, each carrying its integer code.
 */
package com.dalvator.agencystudent.features.liveclass.draw.brush

enum class SCPenWidthType(var penWidthType: Int) {
    /**正常**/
    PEN_WIDTH_NORMAL(0),
    /**宽**/
    PEN_WIDTH_WIDE(1)
}
