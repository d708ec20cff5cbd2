/*
 * Builds a fixed-width AlertDialog with an optional title, a message and two buttons, configured
 * once in the constructor and closed by either button. The init block inflates the layout, creates
 * the dialog through setupDialogStuff, sizes the window and fills texts and colors. The companion
 * object holds a right-button color shared by every instance, which init can replace before
 * dialogs are built.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import kotlinx.android.synthetic.main.dialog_two_button.view.*

/**
 * 长方形2按钮对话框
 */
class TwoButtonDialog(
    val activity: Activity,
    titleText: String = "",
    message: String = "",
    leftText: String = "取消",
    rightText: String = "确定",
    cancelable: Boolean = false,
    val cancelCallback: (() -> Unit)? = null,
    val confirmCallback: () -> Unit,
    messageGravity: Int = Gravity.CENTER,
    leftButtonColor: Int = R.color.color_black1,
    rightButtonColor: Int? = null
) {

    private val dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_two_button, null)

        dialog = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }
            .create().apply {
                activity.setupDialogStuff(view, this, cancelable = cancelable)
            }
        // The width becomes 320dp converted to pixels; a null window leaves the default size.
        val windowParams=dialog.window?.attributes
        windowParams?.width=DisplayUtils.dp2px(activity, 320f)
        dialog.window?.attributes=windowParams
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        view.apply {
            // Labels default to "取消" and "确定" as parameters, and an explicitly empty string falls
            // back to the cancel and confirm string resources.
            cancelButton.text =
                if (leftText.isEmpty()) activity.resources.getString(R.string.cancel) else leftText
            confirmButton.text =
                if (rightText.isEmpty()) activity.resources.getString(R.string.confirm) else rightText
            // Unlike the title, the message view stays visible even when message is empty.
            messageTextView.text = message
            messageTextView.gravity = messageGravity
            cancelButton.setTextColor(activity.getColorExt(leftButtonColor))
            // A null rightButtonColor uses the shared mainColorRes as read at construction, so a
            // later change does not recolor an existing dialog.
            confirmButton.setTextColor(
                activity.getColorExt(
                    rightButtonColor ?: mainColorRes
                )
            )
            if (titleText.isEmpty()) {
                titleTextView.beGone()
            } else {
                titleTextView.beVisible()
                titleTextView.text = titleText
            }
        }

        // Both handlers dismiss before running the callback; a null cancelCallback makes the left
        // button only close the dialog.
        view.cancelButton.setNoDoubleClickCallback {
            dismiss()
            cancelCallback?.invoke()
        }

        view.confirmButton.setNoDoubleClickCallback {
            dismiss()
            confirmCallback.invoke()
        }
    }

    fun isShowing() = dialog.isShowing

    fun dismiss() {
        dialog.dismiss()
    }

    companion object {
        /**
         * Process-wide default for the right button color, used by every later dialog that passes
         * no rightButtonColor.
         */
        var mainColorRes: Int = R.color.main_blue

        fun init(@ColorRes rightButtonColorRes: Int) {
            mainColorRes = rightButtonColorRes
        }
    }
}
