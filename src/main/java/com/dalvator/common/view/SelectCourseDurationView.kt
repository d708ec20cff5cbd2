/*
 * Shows a bottom-anchored dialog for picking a course duration in minutes. Radio buttons give
 * fixed values of 60, 120 and 240. A custom choice uncovers a single-wheel picker of datas, which
 * otherwise sits under a mask that swallows touches. selectMinutes is shared state: the radio
 * listener writes it directly, while the picker's select listener writes it only when confirm
 * calls returnData in custom mode. Confirm then passes selectMinutes to okCallBack and dismisses
 * the dialog; cancel dismisses it and calls cancelCallBack.
 */
package com.dalvator.common.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.utils.DisplayUtils

class SelectCourseDurationView {
    lateinit var optionsPicker: OptionsPickerView<String>
    /**
     * Set to 60 once per instance and never reset, so a later show on the same instance starts
     * from the last chosen value.
     */
    private var selectMinutes: Int? = 60

    /**
     * 显示弹出选择框
     * @param datas 选择列表数据
     * @param okCallBack 确认回调透传 返回选择时长分钟
     */
    fun show(
        context: Context,
        title: String? = null,
        datas: List<String>,
        defaultSelectPosition: Int,
        okCallBack: (minutes: Int?) -> Unit,
        cancelCallBack: (() -> Unit)? = null
    ) {
        optionsPicker =
            OptionsPickerBuilder(context,
                OnOptionsSelectListener { options1, _, _, _ ->
                    val minuteStr = datas[options1]
                    // A wheel entry counts only if it contains 分钟. For example, "90分钟" becomes
                    // "90" and then 90. An entry without it, or with other non-digit text left
                    // after the removal, gives null.
                    selectMinutes = if (minuteStr.contains("分钟")) {
                        minuteStr
                            .replace("分钟", "")
                            .toIntOrNull()
                    } else {
                        null
                    }
                })
                .setLayoutRes(R.layout.dialog_course_duration_select) {
                    val confirmButton = it.findViewById<TextView>(R.id.confirmButton)
                    val cancelButton = it.findViewById<TextView>(R.id.cancelButton)
                    val titleTextView = it.findViewById<TextView>(R.id.titleTextView)
                    val mRadioGroup = it.findViewById<RadioGroup>(R.id.mRadioGroup)
                    val maskedView = it.findViewById<View>(R.id.maskedView)

                    // Consuming every touch keeps the wheel from scrolling while a fixed duration
                    // is chosen.
                    maskedView.setOnTouchListener { _, _ -> true }

                    // Captured by both the radio listener and the confirm listener, so confirm
                    // knows whether to read the wheel.
                    var isCustom = false
                    mRadioGroup.setOnCheckedChangeListener { _, checkedId ->
                        when (checkedId) {
                            R.id.duration60min -> {
                                isCustom = false
                                selectMinutes = 60
                                maskedView.beVisible()
                            }
                            R.id.duration2hour -> {
                                isCustom = false
                                selectMinutes = 120
                                maskedView.beVisible()
                            }

                            R.id.duration4hour -> {
                                isCustom = false
                                selectMinutes = 240
                                maskedView.beVisible()
                            }

                            // Choosing custom leaves selectMinutes unchanged; its new value comes
                            // only from the returnData call on confirm.
                            R.id.durationCustom -> {
                                isCustom = true
                                maskedView.beGone()
                            }
                        }
                    }

                    titleTextView.text = title ?: ""

                    confirmButton.setOnClickListener {
                        // In fixed mode the wheel is ignored and the radio value stands. In custom
                        // mode an entry that cannot be parsed makes okCallBack receive null.
                        if (isCustom) {
                            optionsPicker.returnData()
                        }
                        okCallBack(selectMinutes)
                        optionsPicker.dismiss()
                    }

                    cancelButton.setOnClickListener {
                        optionsPicker.dismiss()
                        cancelCallBack?.invoke()
                    }
                }
                .setSelectOptions(defaultSelectPosition)
                .isDialog(true)
                .setOutSideCancelable(false)
                .build<String>()

        val dialog = optionsPicker.dialog
        val attributes = dialog.window?.attributes
        // Stretching the window to the full screen width, anchoring it to the bottom and using the
        // top-rounded background makes it look like a bottom sheet; a null window or attributes
        // are skipped.
        attributes?.width = DisplayUtils.getScreenWidthPixels(context)
        dialog.window?.attributes = attributes
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_top_radius_12)
        dialog.window?.setGravity(Gravity.BOTTOM)
        // With the other two lists null, the picker shows one wheel that is not linked to any
        // other.
        optionsPicker.setNPicker(datas, null, null) //添加数据源
        optionsPicker.show()
    }
}
