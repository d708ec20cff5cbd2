/*
 * Sets chalk stroke widths from one base width, one 41st of the visible drawing width. Wide pens
 * get the full base width with a minimum of a third of it. Other pens get the base width divided
 * by 1.5 with a minimum of a quarter. speedScale returns zero.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCPenWidthType
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy

open class SCPathLineBaseChalkContent(override val opt: SCBrushOpt, override val pathId: Long) :
    SCPathCalligraphy(opt, pathId, 0, 0, 0, -1, 0, 4) {

    override fun penWidthWithType(opt: SCBrushOpt): Float {
        return when (opt.penWidth) {
            SCPenWidthType.PEN_WIDTH_WIDE
            -> mChalkWidth
            else -> mChalkWidth / 1.5f
        }
    }

    /**
     * For example, a visible drawing width of 820 gives 20. A wide pen is then 20 wide with a
     * minimum of about 6.67, and other pens are about 13.33 wide with a minimum of 5.
     */
    val mChalkWidth = SCDrawingDefines.visibleDrawingWidth / 41f

    override fun minWidthWithPenType(opt: SCBrushOpt): Float {
        return when (opt.penWidth) {
            SCPenWidthType.PEN_WIDTH_WIDE -> mChalkWidth / 3
            else -> mChalkWidth / 4
        }
    }

    override fun speedScale(): Float {
        return 0f
    }
}
