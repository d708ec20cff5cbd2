/*
 * Shows a horizontal progress bar under a message, with the percentage as text. The bar maximum is
 * 100, so setProgress takes values from 0 to 100. The optional callback is the dismiss listener,
 * so it runs whenever the dialog closes. show and dismiss do nothing once the activity is
 * finishing or destroyed.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.extensions.setupDialogStuff
import kotlinx.android.synthetic.main.dialog_horizontal_progress.view.*

class HorizontalProgressDialog(
    val mActivity: Activity,
    message: String = "",
    messageId: Int = R.string.downloading,
    cancelable: Boolean = false,
    val callback: (() -> Unit)? = null
) {

    private val dialog: AlertDialog
    private val progressBar: ProgressBar
    private val progressTextView: TextView

    init {
        val view = mActivity.layoutInflater.inflate(R.layout.dialog_horizontal_progress, null).apply {
            // An empty message falls back to the string resource messageId, which defaults to
            // R.string.downloading.
            messageTextView.text = if (message.isEmpty()) mActivity.resources.getString(messageId) else message
        }

        dialog = AlertDialog.Builder(mActivity).setCancelable(cancelable).setOnDismissListener { callback?.invoke() }.create().apply {
                mActivity.setupDialogStuff(view, this, cancelable = cancelable)
            }
        progressBar = view.findViewById(R.id.progressBar)
        progressTextView = view.findViewById(R.id.progressTextView)
        // Example: setProgress(45) fills the bar to 45/100 and shows "45%". The text is not
        // clamped, so 150 shows "150%" while the bar stops at its maximum.
        progressBar.max = 100
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
        progressTextView.text = "$progress" + "%"
    }

    fun show() {
        // Skips showing a window for an activity that is going away.
        if (!mActivity.isFinishing && !mActivity.isDestroyed) dialog.show()
    }

    fun dismiss() {
        if (!mActivity.isFinishing && !mActivity.isDestroyed) dialog.dismiss()
    }

    fun setCancelable(cancelable: Boolean) {
        // While the dialog is not showing, the call is ignored and the constructor's cancelable
        // value stays in effect.
        if (dialog.isShowing) {
            dialog.setCancelable(cancelable)
        }
    }
}
