/*
 * Builds a fixed-width AlertDialog with an optional title, an optional message and up to three
 * buttons, all configured once in the constructor. The init block inflates the layout, creates the
 * dialog through setupDialogStuff, sizes the window, fills texts and colors, and wires each button
 * to run its callback and then close the dialog.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import kotlinx.android.synthetic.main.dialog_three_button.view.*

/**
 * 长方形3按钮对话框
 */
class ThreeButtonDialog(
    activity: Activity,
    titleText: String = "",
    message: String = "",
    firstText: String = "",
    secondText: String = "",
    thirdText: String = "",
    cancelable: Boolean = false,
    val firstBtnCallback: (() -> Unit)? = null,
    val secondBtnCallback: () -> Unit,
    val thirdBtnCallback: () -> Unit,
    messageGravity: Int = Gravity.CENTER,
    firstButtonColor: Int = R.color.color_black1,
    var secondButtonColor: Int= R.color.main_blue,
    var thirdButtonColor: Int= R.color.main_blue,
    var secondButtonIsShow :Boolean = true//添加按钮是否展示的属性
) {

    // Assigned once in init; isShowing and dismiss both act on this single instance.
    private val dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_three_button, null)

        // The dismiss listener is empty, so closing the dialog other than through a button runs
        // none of the callbacks.
        dialog = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }
            .create().apply {
                activity.setupDialogStuff(view, this, cancelable = cancelable)
            }
        // The width becomes 320dp converted to pixels; if the window is null, each step is skipped
        // and the default size stays.
        val windowParams=dialog.window?.attributes
        windowParams?.width=DisplayUtils.dp2px(activity, 320f)
        dialog.window?.attributes=windowParams
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        view.apply {
            // An empty label falls back to a string resource, so passing "" keeps a default text
            // rather than a blank button.
            cancelButton.text = if (firstText.isEmpty()) activity.resources.getString(R.string.cancel) else firstText
            midBtn.text = if (secondText.isEmpty()) activity.resources.getString(R.string.cancel) else secondText
            confirmButton.text = if (thirdText.isEmpty()) activity.resources.getString(R.string.yes) else thirdText
            messageTextView.text = message
            messageTextView.gravity = messageGravity
            // An empty message collapses its view instead of leaving blank space.
            if (message.isEmpty()) {
                messageTextView.beGone()
            }
            cancelButton.setTextColor(activity.getColorExt(firstButtonColor))
            confirmButton.setTextColor(activity.getColorExt(secondButtonColor))
            midBtn.setTextColor(activity.getColorExt(thirdButtonColor))
            if (titleText.isEmpty()) {
                titleTextView.beGone()
            } else {
                titleTextView.beVisible()
                titleTextView.text = titleText
            }
            // The divider is hidden only when both title and message are empty, since then nothing
            // sits above the buttons to separate.
            if (titleText.isEmpty() && message.isEmpty()) {
                divider.beGone()
            }
            // The middle button and its divider are toggled together, so a hidden button leaves no
            // stray separator.
            if (secondButtonIsShow){
                midBtn.beVisible()
                secondDivider.beVisible()
            }else{
                midBtn.beGone()
                secondDivider.beGone()
            }
        }

        // Each handler runs its callback before dismiss, so the callback runs while the dialog is
        // still open; a null firstBtnCallback is skipped and the button only closes the dialog.
        view.cancelButton.setNoDoubleClickCallback {
            firstBtnCallback?.invoke()
            dismiss()
        }

        view.midBtn.setNoDoubleClickCallback {
            secondBtnCallback.invoke()
            dismiss()
        }

        view.confirmButton.setNoDoubleClickCallback {
            thirdBtnCallback.invoke()
            dismiss()
        }
    }

    fun isShowing() = dialog.isShowing

    fun dismiss() {
        dialog.dismiss()
    }
}
