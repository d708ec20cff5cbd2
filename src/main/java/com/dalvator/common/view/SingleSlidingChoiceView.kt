/*
 * Shows a single-column wheel picker of strings in a dialog pinned to the bottom of the screen,
 * using a custom layout with a title, a confirm button and a cancel button. Each call to show
 * builds a new picker, sizes its dialog window, loads the list and displays it. Confirm asks the
 * picker to report the current wheel position, which reaches the select listener and then
 * okCallBack with the chosen string and its index. Cancel closes the dialog first and then runs
 * the optional cancelCallBack.
 */
package com.dalvator.common.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvator.common.R
import com.dalvator.common.utils.DisplayUtils

class SingleSlidingChoiceView {


    /**
     * Assigned again on every show call. The button listeners read it only after build has
     * assigned it, so they never see it uninitialized.
     */
    lateinit var optionsPicker: OptionsPickerView<String>






    fun show(
        context: Context,
        title: String? = null,
        datas: List<String>,
        defaultSelectPosition: Int,
        okCallBack: (String, Int) -> Unit,
        cancelCallBack: (() -> Unit)? = null
    ) {

        optionsPicker = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // options1 is the wheel index into datas; for example, with datas ["A","B"] and
                // the wheel on the second row, okCallBack receives ("B", 1).
                okCallBack.invoke(datas[options1],options1)
            }
        }).setLayoutRes(R.layout.view_sliding_choice, object : CustomListener {
            override fun customLayout(v: View) {

                val confirmButton: Button = v.findViewById(R.id.confirmButton)
                val cancelButton: Button = v.findViewById(R.id.cancelButton)
                val titleTextView: TextView = v.findViewById(R.id.titleTextView)

                // A null title leaves the title empty instead of keeping the layout's own text.
                titleTextView.text = title ?: ""

                confirmButton.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // returnData sends the current wheel position to the select listener
                        // above, so okCallBack runs before the dialog closes.
                        optionsPicker.returnData()
                        optionsPicker.dismiss()
                    }

                })
                cancelButton.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        optionsPicker.dismiss()
                        // Tapping outside does not close the dialog because of
                        // setOutSideCancelable(false), so the cancel button is the usual way to
                        // reach this callback.
                        cancelCallBack?.invoke()
                    }

                })
            }

        }).setSelectOptions(defaultSelectPosition)
            .isDialog(true)
            .setOutSideCancelable(false)
            .build()
        optionsPicker.apply {
            // The dialog exists because the builder was set with isDialog(true).
            val dialog: Dialog = optionsPicker.dialog
            dialog.window?.apply {
                val param: WindowManager.LayoutParams?  = this.attributes
                val width: Int = DisplayUtils.getScreenWidthPixels(context)
                val px: Int = DisplayUtils.dp2px(context, 450f)
                // The width is capped at 450dp. For example, on a 1080px-wide screen at density 3,
                // 450dp is 1350px, so the dialog uses 1080px. At density 2 on a 1600px screen it
                // uses 900px.
                param?.width = if (width > px) px else width//宽度自定义

                dialog.window?.attributes = param
                dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_top_radius_12)
                dialog.window?.setGravity(Gravity.BOTTOM)
            }

            // Only the first list is given, so a single independent wheel is shown.
            setNPicker(datas, null, null)
            this.show()
        }





    }



}
