/*
 * Builds an AlertDialog around the single-button layout, 320dp wide on a rounded, bordered
 * background, and fills its title, message and button. The button dismisses the dialog and then
 * runs confirmCallback. When cancelable is true, closing by back skips the callback.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import kotlinx.android.synthetic.main.dialog_single_button.view.*

/**
 * 长方形单按钮对话框: a message with one button that closes it. Shown when constructed.
 */
class SingleButtonDialog(
    val activity: Activity,
    titleText: String = "",
    message: String = "",
    buttonText: String = "我知道了",
    cancelable: Boolean = false,
    val confirmCallback: (() -> Unit)? = null,
    messageGravity: Int = Gravity.CENTER
) {

    private val dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_single_button, null)

        dialog = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }
            .create().apply {
                activity.setupDialogStuff(view, this, cancelable = cancelable)
            }
        val windowParams = dialog.window?.attributes
        // The size is set after create(). When the dialog has no window, windowParams is null and
        // the width is left unchanged.
        windowParams?.width = DisplayUtils.dp2px(activity, 320f)
        dialog.window?.attributes = windowParams
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        view.apply {
            confirmButton.text =
                if (buttonText.isEmpty()) activity.resources.getString(R.string.i_know) else buttonText
            messageTextView.text = message
            messageTextView.gravity = messageGravity
            // An empty title hides its view, leaving only the message and the button.
            if (titleText.isEmpty()) {
                titleTextView.beGone()
            } else {
                titleTextView.beVisible()
                titleTextView.text = titleText
            }
        }

        view.confirmButton.setNoDoubleClickCallback {
            // The dialog is already closing when confirmCallback runs.
            dismiss()
            confirmCallback?.invoke()
        }
    }

    fun isShowing() = dialog.isShowing

    fun dismiss() {
        dialog.dismiss()
    }
}
