/*
 * Callback contract through which the direction panel reports which arrow button was pressed.
 */
package com.dalvator.agencystudent.features.liveclass.panels.direction

import com.dalvator.agencystudent.bean.liveclass.Direction

interface DirectionPanelInterface {

    fun onDirectionBtnPressed(direction: Direction)

}
