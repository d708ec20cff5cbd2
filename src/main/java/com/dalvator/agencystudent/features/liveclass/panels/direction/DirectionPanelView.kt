/*
 * A vertical compound panel that inflates two arrow buttons and forwards each tap, as Direction.UP
 * or Direction.DOWN, to the listener registered through setOnDirectionPanelInterface.
 */
package com.dalvator.agencystudent.features.liveclass.panels.direction

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.liveclass.Direction

class DirectionPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Read on every arrow tap, so setOnDirectionPanelInterface must be called before the user can
     * press a button, or the lateinit access throws.
     */
    private lateinit var directionPanelInterface: DirectionPanelInterface

    init {
        inflate(context, R.layout.view_live_class_direction_panel, this)

        findViewById<ImageView>(R.id.directionUpBtn).setOnClickListener {
            directionPanelInterface.onDirectionBtnPressed(Direction.UP)
        }

        findViewById<ImageView>(R.id.directionDownBtn).setOnClickListener {
            directionPanelInterface.onDirectionBtnPressed(Direction.DOWN)
        }

        // Consume clicks so they do not reach views underneath the panel
        setOnClickListener { }

        orientation = VERTICAL
    }

    /**
     * Replaces any earlier listener, so only the latest one receives taps.
     */
    fun setOnDirectionPanelInterface(directionPanelInterface: DirectionPanelInterface) {
        this.directionPanelInterface = directionPanelInterface
    }

}
