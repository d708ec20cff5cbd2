/*
 * Shows a bottom-sheet dialog with two wheel columns of strings and hands the chosen pair to a
 * callback. show builds an OptionsPickerView with a custom layout, stores it in mPickerView,
 * widens and styles its dialog window, loads both lists and displays it. The layout's confirm
 * button calls returnData, which makes the library fire onOptionsSelect, which maps wheel indices
 * back to list items.
 */
package com.dalvator.common.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvator.common.R
import com.dalvator.common.utils.DisplayUtils

class TwoSlidingChoiceView {

    /**
     * Assigned in show only after build returns; the layout's button listeners read it only when
     * clicked, so it is set by then. Each show call replaces it.
     */
    private lateinit var mPickerView: OptionsPickerView<String>

    fun show(
        mTitle: String,
        context: Context,
        firstList: List<String>,
        secondList: List<String>,
        firstItemTitleText: String,
        secondItemTitleText: String,
        defaultSelectPosition: Pair<Int, Int>,
        callBack: ((
        firstItem: String,
        secondItem: String,
        firstIndex: Int,
        secondIndex: Int,
        ) -> Unit)?
    ) {

        val pvOptions =
            OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                @SuppressLint("SuspiciousIndentation")
                override fun onOptionsSelect(
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    v: View?
                ) {
                    //选中结果
                    callBack?.invoke(
                        firstList[options1],
                        secondList[options2],
                        options1,
                        options2
                    )
                }
            })
                .setLayoutRes(R.layout.view_two_sliding_choice) {
                    val confirmButton = it.findViewById<TextView>(R.id.confirmButton)
                    val cancelButton = it.findViewById<TextView>(R.id.cancelButton)
                    val titleTextView = it.findViewById<TextView>(R.id.titleTextView)
                    val firstItemTitleTV = it.findViewById<TextView>(R.id.firstItemTitleTV)
                    val secondItemTitleTV = it.findViewById<TextView>(R.id.secondItemTitleTV)
                    titleTextView.text = mTitle
                    firstItemTitleTV.text = firstItemTitleText
                    secondItemTitleTV.text = secondItemTitleText
                    confirmButton.setOnClickListener {
                        // returnData is what triggers onOptionsSelect and so the callback; cancel
                        // skips it, so closing without confirming reports nothing.
                        mPickerView.returnData()
                        mPickerView.dismiss()
                    }
                    cancelButton.setOnClickListener {
                        mPickerView.dismiss()
                    }
                }
                .setSelectOptions(
                    defaultSelectPosition.first,
                    defaultSelectPosition.second
                )//默认选中项
                .isDialog(true)
                .setOutSideCancelable(false)//点击外部不可取消
                .build<String>()

        mPickerView = pvOptions
        val dialog: Dialog = mPickerView.getDialog()
        val params: WindowManager.LayoutParams? =
            dialog.getWindow()?.getAttributes()
        // Screen width so the rounded-top sheet spans edge to edge; if the window is null nothing
        // changes.
        params?.width = DisplayUtils.getScreenWidthPixels(context)
        dialog.getWindow()?.setAttributes(params)
        dialog.getWindow()
            ?.setBackgroundDrawableResource(R.drawable.bg_white_top_radius_12)
        dialog.getWindow()?.setGravity(Gravity.BOTTOM)

        // The third list is null, so only two columns appear.
        mPickerView.setNPicker(
            firstList,
            secondList,
            null
        )
        mPickerView.show()
    }

}
