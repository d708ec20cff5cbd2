/*
 * Callback contract the brush panel uses to report the chosen stroke mode and the chosen pen
 * color.
 */
package com.dalvator.agencystudent.features.liveclass.panels.brush

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode

interface BrushPanelInterface {
    fun onBrushModeSelected(mode: SCBrushMode)
    fun onBrushSelected(color: SCBrushColor)
}
