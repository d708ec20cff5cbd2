/*
 * Builds a single-choice AlertDialog from an array of strings with the given position preselected.
 * Picking an item dismisses the dialog, then passes the chosen string and its index to the
 * callback.
 */
package com.dalvator.common.dialog

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.extensions.setupDialogStuff

class MyListDialog(activity: Activity,
        choices: Array<String>,
        position: Int,
        title: String = "",
        @StringRes titleId: Int = R.string.proceed_with_operation,
        val callback: (String, Int) -> Unit) {
    private var dialog: AlertDialog

    init {
        dialog = AlertDialog.Builder(activity)
                .setSingleChoiceItems(choices,
                    position
                ) { dialogInterface, which ->
                dialogDismissed(choices[which],which)
            }
                .create().apply {
                    try {
                        // Exceptions thrown while setting up the dialog are caught and ignored, so
                        // construction itself never fails from this call.
                        activity.setupDialogStuff(null,this, titleId, titleText = title)
                    } catch (e: Exception) {
                    }

                }
    }



    private fun dialogDismissed(choice: String,position : Int) {
        // The dialog is closed before the callback runs.
        dialog.dismiss()
        callback.invoke(choice,position)
    }
}
