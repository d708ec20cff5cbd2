/*
 * Wraps an AlertDialog showing an animated loading image: the content view and dialog are built
 * once in the constructor, and show and dismiss each do nothing while the owning activity is
 * finishing or destroyed.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.extensions.loadGif

class MyProgressDialog(
    val activity: Activity,
    message: String = "",
    messageId: Int = R.string.loading_in_progress,
    isCancelable: Boolean = true
) {
    private var dialog: AlertDialog
    private var mContentView:View

    init {
        mContentView = activity.layoutInflater.inflate(R.layout.dialog_progress, null)

        mContentView.findViewById<ImageView>(R.id.progressBar).loadGif(R.drawable.loading)

        dialog = AlertDialog.Builder(activity,R.style.MyTranslateDialogStyle).create()

        // Touches outside the dialog never close it.
        dialog.setCanceledOnTouchOutside(false)
    }

    fun show() {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        dialog.show()
        // Set after show() so the layout the AlertDialog installs when first shown does not
        // replace this view.
        dialog.setContentView(mContentView)
        //调整dialog背景大小
        dialog.window!!.attributes.width = 400
        dialog.window!!.attributes.height = 300
        // Width and height are raw pixel values; assigning attributes back applies them to the
        // window.
        dialog.window!!.attributes = dialog.window!!.attributes


    }

    fun dismiss() {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
