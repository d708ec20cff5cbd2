/*
 * Inflates the given layout when the dialog is first created, then calls initialize so subclasses
 * can find their views. A styleId of 0 uses the default dialog theme.
 */
package com.dalvator.common.core.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle

abstract class BaseDialog(context: Context, val layoutId: Int, val styleId: Int = 0) : Dialog(context, styleId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        initialize()
    }

    abstract fun initialize()
}
