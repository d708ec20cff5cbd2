/*
 * Activity extensions for showing toasts and for setting up dialogs. Both toast overloads check
 * whether they are on the main thread. On the main thread they call the private showToast
 * directly; otherwise they post it through runOnUiThread. showToast drops the toast if the
 * activity is already destroyed. setupDialogStuff builds an optional custom title, applies the
 * view and the cancel flags, shows the dialog, tints its buttons and finally runs the callback.
 */
package com.dalvator.common.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.bumptech.glide.util.Util
import com.dalvator.common.R

fun Activity.toast(messageId: Int, length: Int = Toast.LENGTH_SHORT) {
    // Glide's Util.isOnMainThread decides between showing now and posting to the UI thread.
    if (Util.isOnMainThread()) {
        showToast(this, messageId, length)
    } else {
        runOnUiThread {
            showToast(this, messageId, length)
        }
    }
}

fun Activity.toast(message: String, length: Int = Toast.LENGTH_SHORT) {
    if (Util.isOnMainThread()) {
        showToast(this, message, length)
    } else {
        runOnUiThread {
            showToast(this, message, length)
        }
    }
}

@SuppressLint("ShowToast")
private fun showToast(activity: Activity, messageId: Int, length: Int) {
    // Checked at the moment of showing, so a post that lands after destruction shows nothing; the
    // application context is what gets passed to makeText.
    if (!activity.isActivityDestroyed()) {
        Toast.makeText(
            activity.applicationContext,
            messageId,
            length
        ).show()
    }
}

@SuppressLint("ShowToast")
private fun showToast(activity: Activity, message: String, length: Int) {
    if (!activity.isActivityDestroyed()) {
        Toast.makeText(
            activity.applicationContext,
            message,
            length
        ).show()
    }
}

/**
 * Only isDestroyed counts here, so toasts still appear while the activity is finishing.
 */
fun Activity.isActivityDestroyed() = isDestroyed

fun Activity.setupDialogStuff(
    view: View?,
    dialog: androidx.appcompat.app.AlertDialog,
    titleId: Int = 0,
    titleText: String = "",
    cancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    // Returns without showing the dialog, and the callback is never invoked.
    if (isDestroyed || isFinishing) {
        return
    }

    val textColor = ContextCompat.getColor(this, R.color.text_color)
    var dialogTitle: TextView? = null
    // A title is inflated only when an id or text is given; when both are given, titleText wins,
    // so titleId 5 with "Update" shows "Update".
    if (titleId != 0 || titleText.length > 0) {
        dialogTitle = layoutInflater.inflate(R.layout.dialog_title, null) as TextView
        dialogTitle.findViewById<TextView>(R.id.dialog_title_textview)
            .apply {
                if (titleText.isNotEmpty()) setText(titleText) else setText(titleId)
                setTextColor(textColor)
            }
    }

    if (view != null) dialog.setView(view)

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // With no title requested this passes null, so the dialog gets no custom title.
    dialog.setCustomTitle(dialogTitle)
    dialog.setCancelable(cancelable)
    dialog.setCanceledOnTouchOutside(cancelable)
    dialog.show()
    // Tinting comes after show(), because the button views are set up when the dialog is shown.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor)
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColor)
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(textColor)
    callback?.invoke()
}

/**
 * The local class name followed by the hash code, e.g. "MainActivity" and 123 give
 * "MainActivity123".
 */
val Activity.uniqueName get() = localClassName + this.hashCode()
