/*
 * Lazily inflates a ViewStub into a panel that holds a brush panel, a direction panel and a
 * touch-catching view, and switches their visibility. Nothing acts until show() has inflated the
 * stub; before that, hide, showOrCloseBrushContainer and isShown do nothing or return false. The
 * panel registers itself as the listener of both sub-panels and forwards each selection to
 * LiveClassBehaviorManager as an InternalEvent, tagged with its own event type. Closing the brush
 * container also runs an optional close callback.
 */
package com.dalvator.agencystudent.features.liveclass.panels.brush

import android.view.View
import android.view.ViewStub
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.liveclass.Direction
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.panels.direction.DirectionPanelInterface
import com.dalvator.agencystudent.features.liveclass.panels.direction.DirectionPanelView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible

class LiveClassBrushToolsPanel(private val mPanelStub:ViewStub):
    BrushPanelInterface,
    DirectionPanelInterface {

    /**
     * These four views are assigned only in initInflate, so every other method checks isInflated
     * before touching them.
     */
    private lateinit var mPanel: View
    private lateinit var brushPanel: LiveClassBrushPanelView
    private lateinit var directionPanel:DirectionPanelView
    private lateinit var clickView: View
    private var closeCallBack:(() -> Unit)? = null

    fun show() {
        initInflate()
        mPanelStub.beVisible()
        mPanel.beVisible()
        brushPanel.beGone()
        clickView.beGone()
        directionPanel.beVisible()
        // Returning false leaves the touch unconsumed, so it still reaches views beneath
        // clickView.
        clickView.setOnTouchListener { v, event ->
            showOrCloseBrushContainer()
            false
        }
    }

    fun hide() {
        // Calling hide before any show is a no-op.
        if (isInflated()) {
            mPanel.beGone()
            brushPanel.beGone()
            clickView.beGone()
            mPanelStub.beGone()
            directionPanel.beGone()
            brushPanel.reset()
        }
    }

    fun showOrCloseBrushContainer() {
        // Toggling is ignored until the panel is inflated and visible.
        if (!isInflated()) return
        if (!mPanel.isVisible()) return
        if (brushPanel.isVisible()) {
            brushPanel.beGone()
            clickView.beGone()
            // The callback runs only when the brush container closes, never when it opens.
            closeCallBack?.invoke()
        } else {
            brushPanel.beVisible()
            clickView.beVisible()
        }
    }

    fun isShown(): Boolean {
        if (isInflated()) {
            // The direction panel becomes visible in show and gone in hide, so its visibility
            // tracks whether the panel is shown.
            return directionPanel.isVisible()
        }
        return false
    }

    private fun initInflate() {
        // ViewStub.inflate may run only once, so this guard keeps repeated show calls from
        // inflating again.
        if (!isInflated()) {
            mPanel = mPanelStub.inflate()
            brushPanel = mPanel.findViewById(R.id.brushPanel)
            directionPanel = mPanel.findViewById(R.id.directionPanel)
            clickView = mPanel.findViewById(R.id.clickView)

            brushPanel.setOnToolPanelInterface(this)
            directionPanel.setOnDirectionPanelInterface(this)
        }
    }

    fun setCloseCallback(closeCallBack:() -> Unit) {
        this.closeCallBack = closeCallBack
    }

    // An inflated ViewStub is removed from its parent
    private fun isInflated(): Boolean {
        return mPanelStub.parent == null
    }

    /**
     * Each listener method sends its payload on a separate event type, so the manager can tell a
     * colour, a mode and a direction apart.
     */
    override fun onBrushSelected(color: SCBrushColor) {
        val internalEvent = InternalEvent()
        internalEvent.eventType = 14
        internalEvent.data = color
        LiveClassBehaviorManager.receiveInternalEvent(internalEvent)
    }

    override fun onBrushModeSelected(mode: SCBrushMode) {
        val internalEvent = InternalEvent()
        internalEvent.eventType = 15
        internalEvent.data = mode
        LiveClassBehaviorManager.receiveInternalEvent(internalEvent)
    }


    override fun onDirectionBtnPressed(direction: Direction){
        val internalEvent = InternalEvent()
        internalEvent.eventType = 16
        internalEvent.data = direction
        LiveClassBehaviorManager.receiveInternalEvent(internalEvent)
    }

}
