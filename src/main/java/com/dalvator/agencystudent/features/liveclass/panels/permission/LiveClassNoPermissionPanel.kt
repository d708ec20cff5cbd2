/*
 * Lazily inflates a ViewStub on the first show(), then toggles the inflated panel's visibility.
 * hide() needs show() to have run first, because mPanel is lateinit.
 */
package com.dalvator.agencystudent.features.liveclass.panels.permission

import android.view.View
import android.view.ViewStub

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible

class LiveClassNoPermissionPanel(private val stubPanel: ViewStub) {

    private lateinit var mPanel:View

    fun show(){
        inflate()
        mPanel.beVisible()
    }

    fun hide(){
        mPanel.beGone()
    }

    private fun inflate(){
        if(!isInflated()){
            mPanel = stubPanel.inflate()
        }
    }

    private fun isInflated():Boolean{
        // A ViewStub removes itself from its parent when inflated, so a null parent marks the
        // panel as inflated.
        return (stubPanel.parent == null)
    }

    fun isShown(): Boolean {
        return isInflated() && mPanel.isVisible()
    }
}
