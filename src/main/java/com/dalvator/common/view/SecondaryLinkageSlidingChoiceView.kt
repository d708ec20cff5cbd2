/*
 * Shows a two-level linked picker dialog from the pickerview library, with a custom layout that
 * supplies the title, the confirm button and the cancel button. Confirm calls returnData, which
 * makes the library call the select listener; that listener turns the two wheel indices into texts
 * and passes everything to okCallBack before the dialog is dismissed. Cancel dismisses first and
 * then calls cancelCallBack.
 */
package com.dalvator.common.view

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvator.common.R
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.utils.DisplayUtils

class SecondaryLinkageSlidingChoiceView {

    /**
     * Reassigned on every show call; the button listeners read it later, so reading it before the
     * first show throws UninitializedPropertyAccessException.
     */
    lateinit var optionsPicker: OptionsPickerView<String>

    /**
     * 显示弹出选择框
     * @param options1Items 第一级数组
     * @param options2Items 第二级数组
     * @param okCallBack 确认回调透传 参数返回(第一层位置,第二层位置,第一层文字内容,第二层文字内容)
     */
    fun show(
        context: Context,
        title: String? = null,
        options1Items: ArrayList<String>,
        options2Items: List<List<String>>,
        defaultSelectPosition: Pair<Int, Int>,
        okCallBack: (options1Index: Int, options2Index: Int, text1: String, text2: String) -> Unit,
        cancelCallBack: (() -> Unit)? = null
    ) {
        // Texts are looked up by index, so options2Items[options1] must have an entry at options2
        // for every first-level index, or the lookup throws IndexOutOfBoundsException.
        optionsPicker =
            OptionsPickerBuilder(context,
                OnOptionsSelectListener { options1, options2, _, _ ->
                    okCallBack(
                        options1, options2,
                        options1Items[options1],
                        options2Items[options1][options2]
                    )
                })
                .setLayoutRes(R.layout.view_secondary_linkage_sliding_choice) {
                    val pickContainer = it.findViewById<LinearLayout>(R.id.pick_container)
                    // Width is capped at the screen width minus a 30 dp margin. Example: on a 1080
                    // px screen where 30 dp is 90 px and 350 dp is 1050 px, maxWidth is 990, which
                    // is below 1050, so the container gets 990.
                    val maxWidth =
                        DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(context, 30f)
                    val needWidth = DisplayUtils.dp2px(context, 350f)
                    pickContainer.adjustWidth(if (maxWidth > needWidth) needWidth else maxWidth)

                    val confirmButton = it.findViewById<Button>(R.id.confirmButton)
                    val cancelButton = it.findViewById<Button>(R.id.cancelButton)
                    val titleTextView = it.findViewById<TextView>(R.id.titleTextView)

                    titleTextView.text = title ?: ""
                    confirmButton.setOnClickListener {
                        // returnData makes the select listener fire with the current wheel
                        // positions, so okCallBack runs before the dialog closes.
                        optionsPicker.returnData()
                        optionsPicker.dismiss()
                    }

                    cancelButton.setOnClickListener {
                        optionsPicker.dismiss()
                        cancelCallBack?.invoke()
                    }
                }
                .setSelectOptions(defaultSelectPosition.first, defaultSelectPosition.second)
                .isDialog(true)
                .setOutSideCancelable(false)
                .build<String>()
        // The dialog only exists once build has run with isDialog(true), so the rounded background
        // must be set after build; a null window is skipped.
        optionsPicker.dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5)
        // Passing null for the third level leaves only two linked wheels.
        optionsPicker.setPicker(options1Items, options2Items, null) //添加数据源
        optionsPicker.show()
    }
}
