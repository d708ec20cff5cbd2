/*
 * Builds a 320dp-wide dialog with an optional title, up to four stacked option buttons and an
 * optional cancel button, all set up once in the constructor. Buttons one and four, the title and
 * the cancel button are hidden when their text is null or empty, but buttons two and three always
 * stay visible. Every button runs its own optional callback and then closes the dialog. The
 * dismiss listener does nothing, so cancelBtnCallback runs only when the cancel button is tapped,
 * not when the dialog closes any other way.
 */
package com.dalvator.common.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import kotlinx.android.synthetic.main.dialog_four_button.view.*

/**
 * 四个选项的弹出窗口
 */
class FourButtonDialog(
    activity: Activity, titleText: String? = null,
    oneText: String? = null,
    twoText: String = "",
    threeText: String = "",
    fourText: String? = null,
    cancelText: String? = "取消",
    cancelable: Boolean = false,
    val oneBtnCallback: (() -> Unit)? = null,
    val twoBtnCallback: (() -> Unit)? = null,
    val threeBtnCallback: (() -> Unit)? = null,
    val fourBtnCallback: (() -> Unit)? = null,
    val cancelBtnCallback: (() -> Unit)? = null,
    var oneButtonColor: Int = R.color.main_blue,
    var twoButtonColor: Int = R.color.main_blue,
    var threeButtonColor: Int = R.color.main_blue,
    var fourButtonColor: Int = R.color.main_blue
) {
    // Assigned once in init and used afterwards only by isShowing and dismiss.
    private val dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_four_button, null)
        dialog = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }
            .create().apply {
                activity.setupDialogStuff(view, this, cancelable = cancelable)
            }
        // Sets the window width to 320dp converted to pixels, then assigns the attributes back to
        // the window so it picks up the change.
        dialog.window?.let { w ->
            val p = w.attributes ?: null
            p?.let { wa ->
                wa.width = DisplayUtils.dp2px(activity, 320f)
            }
            dialog.window!!.attributes = p
            dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        }
        //获取控件与设置值
        view.oneButton.text = oneText
        // Buttons two and three get no visibility handling, so they still show, with blank text,
        // when left at the "" default.
        view.twoButton.text = twoText
        view.threeButton.text = threeText

        // The divider above button one is hidden and shown together with the button.
        if (oneText.isNullOrEmpty()) {
            view.oneButton.beGone()
            view.oneDivider.beGone()
        } else {
            view.oneButton.beVisible()
            view.oneDivider.beVisible()
        }
        // Button four gets its text only when it is shown.
        if (fourText.isNullOrEmpty()) {
            view.fourButton.beGone()
            view.fourDivider.beGone()
        } else {
            view.fourButton.beVisible()
            view.fourDivider.beVisible()
            view.fourButton.text = fourText
        }

        if (titleText.isNullOrEmpty()) {
            view.titleTextView.beGone()
        } else {
            view.titleTextView.beVisible()
            view.titleTextView.text = titleText
        }

        // cancelText defaults to a non-empty label, so the cancel button shows unless the caller
        // passes null or "".
        if (cancelText.isNullOrEmpty()) {
            view.cancelButton.beGone()
        } else {
            view.cancelButton.beVisible()
            view.cancelButton.text = cancelText
        }

        // The color fields are read only here, so assigning them after construction does not
        // recolor the buttons.
        view.oneButton.setTextColor(activity.getColorExt(oneButtonColor))
        view.twoButton.setTextColor(activity.getColorExt(twoButtonColor))
        view.threeButton.setTextColor(activity.getColorExt(threeButtonColor))
        view.fourButton.setTextColor(activity.getColorExt(fourButtonColor))

        // Without a title, the divider under it is hidden as well.
        if (titleText.isNullOrEmpty()) {
            view.divider.beGone()
        }

        // The callback runs before the dialog closes.
        view.oneButton.setNoDoubleClickCallback {
            oneBtnCallback?.invoke()
            dismiss()
        }

        view.twoButton.setNoDoubleClickCallback {
            twoBtnCallback?.invoke()
            dismiss()
        }
        view.threeButton.setNoDoubleClickCallback {
            threeBtnCallback?.invoke()
            dismiss()
        }
        view.fourButton.setNoDoubleClickCallback {
            fourBtnCallback?.invoke()
            dismiss()
        }
        view.cancelButton.setNoDoubleClickCallback {
            cancelBtnCallback?.invoke()
            dismiss()
        }
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    fun dismiss() {
        dialog.dismiss()

    }
}
