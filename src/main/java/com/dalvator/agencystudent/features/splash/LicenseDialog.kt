/*
 * Shows a modal license prompt that turns two phrases inside the license text into links to web
 * pages and reports the user's choice through two callbacks. The init block builds the
 * AlertDialog, sizes its window, styles the message and wires both buttons, so the dialog is ready
 * as soon as the object is constructed. Each button closes the dialog before invoking its
 * callback, and isShowing and dismiss act on that same dialog.
 */
package com.dalvator.agencystudent.features.splash

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.constants.AppConsts
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import kotlinx.android.synthetic.main.dialog_license.view.*

class LicenseDialog(val activity: Activity, val cancelCallback : () -> Unit, val confirmCallback : () -> Unit ,val cancelable : Boolean = false) {
    // Assigned once in init and read by every public method, so it is always initialised after
    // construction.
    private lateinit var dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_license, null)

        dialog = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener {

            }
            .create()

        activity.setupDialogStuff(view, dialog, cancelable = cancelable)

        // Window access is null-safe: if the dialog has no window yet, the sizing and background
        // steps do nothing.
        val attrLayoutParams = dialog.window?.attributes

        // Dialog is half the screen high and 50dp narrower than the screen
        val halfScreenHeight = DisplayUtils.getScreenHeightPixels(activity).toFloat()/2
        attrLayoutParams?.width = DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dp2px(activity,50.0f)
        // Example: a 1920 px tall screen gives a 960 px dialog, because toInt truncates the halved
        // float.
        attrLayoutParams?.height = halfScreenHeight.toInt()
        dialog.window?.attributes = attrLayoutParams

        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        val agreement = activity.getStringExt(R.string.app_license)
        val user_agreement = activity.getStringExt(R.string.app_user_agreement)
        val privacy_agreement = activity.getStringExt(R.string.app_privacy_agreement)
        // The license string must contain both phrases. If one is absent, indexOf returns -1 and
        // the matching setSpan call throws.
        val start =agreement.indexOf(user_agreement)
        val end =start+user_agreement.length
        val agreementstart =agreement.indexOf(privacy_agreement)
        val agreementend =agreementstart+privacy_agreement.length

        val message = SpannableStringBuilder(agreement)

        // Tapping the user-agreement phrase opens the contract page in the in-app web screen,
        // titled with the agreement title.
        val userspan =object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.showH5Activity(activity, AppConsts.contractUrl, activity.getStringExt(R.string.login_agreement_title))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false //去除下划线
            }
        }
        // Tapping the privacy phrase opens the privacy page the same way, titled with the privacy
        // title.
        val privacyspan =object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.showH5Activity(activity, AppConsts.privacyUrl, activity.getStringExt(R.string.login_privacy_title))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false //去除下划线
            }
        }
        // Each phrase gets a click span and a colour span over the same range. EXCLUSIVE_EXCLUSIVE
        // keeps the spans from growing when text is inserted at their edges.
        message.setSpan(userspan,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(privacyspan,agreementstart,agreementend,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(ForegroundColorSpan(activity.getColorExt(R.color.color_ffa119)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(ForegroundColorSpan(activity.getColorExt(R.color.color_ffa119)), agreementstart, agreementend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        with(view) {
            // 设置可点击文本
            licenseMessageTV.movementMethod = LinkMovementMethod.getInstance()
            licenseMessageTV.text =message
            // Dismissing first means the callback runs only after the dialog has closed.
            cancelButton.setNoDoubleClickCallback {
                dismiss()
                cancelCallback.invoke()
            }
            confirmButton.setNoDoubleClickCallback {
                dismiss()
                confirmCallback.invoke()
            }
        }
    }

    fun isShowing() = dialog.isShowing

    fun dismiss() = dialog.dismiss()

}
