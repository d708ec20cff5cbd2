package com.dalvator.common.dialog

import android.app.Activity
import android.graphics.Typeface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import kotlinx.android.synthetic.main.dialog_confirmation_advanced.view.*

/**
 * A hint that can't be dismissed by the user except through its one button. Shown when
 * constructed. cancelFun runs once the dialog is gone: with true when the button closed it, with
 * false when the code closed it through dismiss().
 *
 * hintColor is a colour resource for the hint; -1 keeps the layout's colour.
 */
class MyConfirmationAdvancedDialog(
    val mActivity: Activity,
    hint: String,
    @StringRes btnRightText: Int = R.string.confirm,
    hintColor: Int = -1,
    isHintBold: Boolean = false,
    val cancelFun: ((isOK: Boolean) -> Unit)? = null
) {

    private val dialog: AlertDialog
    // Set only by the button, before dismiss, so the dismiss listener passes true. Every other
    // dismiss passes false.
    private var mIsOK = false

    init {
        val view = mActivity.layoutInflater.inflate(R.layout.dialog_confirmation_advanced, null)

        // Not cancelable, so back and outside taps do nothing; only the button or dismiss() closes
        // it.
        dialog = AlertDialog.Builder(mActivity)
            .setCancelable(false)
            .setOnDismissListener { cancelFun?.invoke(mIsOK) }
            .create().apply {
                mActivity.setupDialogStuff(view, this, cancelable = false)
            }
        val windowParams = dialog.window?.attributes
        // Fixed at 320 dp regardless of screen width, e.g. 880 px at density 2.75.
        windowParams?.width = DisplayUtils.dp2px(mActivity, 320f)
        dialog.window?.attributes = windowParams
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        view.apply {
            hintTextView.text = hint
            // -1 is the "no colour" marker, so -1 can never be passed as a real resource.
            if (hintColor != -1) {
                hintTextView.setTextColor(mActivity.getColorExt(hintColor))
            }
            hintTextView.typeface = if (isHintBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            rightButton.setText(btnRightText)
            // The button takes the same main colour as TwoButtonDialog.
            rightButton.setTextColor(mActivity.getColorExt(TwoButtonDialog.mainColorRes))
        }

        view.rightButton.setNoDoubleClickCallback {
            // Must come before dismiss(), which runs the dismiss listener that reads it.
            mIsOK = true
            dismiss()
        }
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    fun dismiss() {
        dialog.dismiss()
    }
}
