/*
 * Builds and immediately shows a modal upgrade prompt with a scrollable message and two buttons.
 * The constructor inflates the layout and creates an AlertDialog. It then hands both to
 * setupDialogStuff, which attaches the view and shows the dialog. Next it labels the buttons,
 * using string resources when the given text is empty. Each button closes the dialog through
 * dismiss() and then runs its own callback.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.text.method.ScrollingMovementMethod
import com.dalvator.common.R
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import kotlinx.android.synthetic.main.dialog_upgrade_app.view.*

class UpgradeAppDialog(
    val activity: Activity,
    message: String = "有新版本需要升级",
    leftText: String = "",
    rightText: String = "",
    cancelable: Boolean = false,
    val cancelCallback: (() -> Unit)? = null,
    val upgradeCallback: () -> Unit
) {

    private val dialog: androidx.appcompat.app.AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_upgrade_app, null)
        view.messageTextView.text = message
        // Lets a long message scroll inside the TextView instead of stretching the dialog.
        view.messageTextView.movementMethod = ScrollingMovementMethod.getInstance()

        dialog = androidx.appcompat.app.AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }
            .create()

        // If the activity is finishing or destroyed, this returns without showing, but the buttons
        // below are still labelled and wired.
        activity.setupDialogStuff(view, dialog, cancelable = cancelable)

        view.cancelButton.text = if (leftText.isEmpty())
            activity.resources.getString(R.string.dialog_left_button_text) else leftText

        view.upgradeButton.text =
            if (rightText.isEmpty()) activity.resources.getString(R.string.dialog_right_button_text) else rightText

        // The dialog is dismissed before the callback runs, so the callback runs with the prompt
        // already closed; a null cancelCallback just closes the dialog.
        view.cancelButton.setNoDoubleClickCallback {
            dismiss()
            cancelCallback?.invoke()
        }

        view.upgradeButton.setNoDoubleClickCallback {
            dismiss()
            upgradeCallback()
        }
    }

    fun dismiss() {
        // Skips the dismiss call once the activity is finishing or destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            dialog.dismiss()
        }
    }
}
