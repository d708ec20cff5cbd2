/*
 * Builds and shows a bottom-anchored wheel-picker dialog with up to three columns: date, time of
 * day and duration. showAllOpt builds the string list for each enabled column and records the
 * wheel index that matches the caller's preselected value. It then configures a picker whose
 * select listener maps wheel positions back to values, with the mapping depending on which columns
 * are present. The confirm button triggers that listener, which stores the values in the instance
 * fields and passes them to okCallBack; cancel dismisses the dialog and calls cancelCallBack.
 */
package com.dalvator.common.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.utils.DisplayUtils

class SelectScheduleTimeView {
    /**
     * These hold the last selection across calls; a column that is not shown keeps its earlier
     * value, or ""/-1, and that is what okCallBack receives.
     */
    private var mSelectDate = ""
    private var mSelectTime = ""
    private var mSelectDuration = -1

    /**
     * Assigned in showAllOpt before show(); the listeners read it, so touching it before the first
     * showAllOpt call throws.
     */
    lateinit var optionsPicker: OptionsPickerView<String>

    fun showAllOpt(
        context: Context,
        title: String? = null,
        isShowDate: Boolean,
        selectDate: String,
        isShowTime: Boolean,
        selectTime: String,
        isShowDuration: Boolean,
        selectDuration: Int,
        okCallBack: (String, String, Int) -> Unit,
        cancelCallBack: (() -> Unit)? = null,
    ) {
        var day: List<String>? = null
        // Holds the starting wheel index for each shown column in display order; num counts the
        // shown columns, so timeer[num - 1] is the slot of the column just added (date hidden:
        // time → 0, duration → 1).
        val timeer = arrayListOf(0, 0, 0)
        var num = 0

        if (isShowDate) {
            num++
            day = SelectCourseTimeView.getDays()

            // If selectDate matches no entry the wheel starts at 0; with duplicates the last match
            // wins.
            day.forEachIndexed { index, item ->
                if (item == selectDate) {
                    timeer[0] = index
                }
            }
        }

        var hourAndMinute: ArrayList<String>? = null
        if (isShowTime) {
            num++
            hourAndMinute = arrayListOf()

            var idx = 0

            // Yields 288 zero-padded entries from "00:00" to "23:55"; selectTime must match
            // exactly, so "09:05" lands on index 9*12+1 = 109 while "9:05" matches nothing.
            for (hour in 0 until 24) {
                for (minute in 0 until 60 step 5) {
                    var hourStr = if (hour < 10) "0${hour}:" else "${hour}:"
                    hourStr += if (minute < 10) "0${minute}" else "${minute}"

                    hourAndMinute.add(hourStr)

                    if (selectTime == hourStr) {
                        timeer[num - 1] = idx
                    }

                    idx++
                }
            }
        }


        var duration: ArrayList<String>? = null
        if (isShowDuration) {
            num++
            duration = arrayListOf()

            var idx = 0
            // Yields 66 entries, 15 to 340 minutes in steps of 5 (dur 65 → 15+325); a value off
            // that grid, such as 17, leaves the wheel at 0.
            for (dur in 0..65) {
                val lessonDuration = 15 + 5 * dur
                if (lessonDuration == selectDuration) {
                    timeer[num - 1] = idx
                }
                duration.add(lessonDuration.toString() + "分钟")
                idx++
            }
        }

        val builder =
            OptionsPickerBuilder(
                context,
                object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        // With the date column shown, time and duration are read from the second and third wheels
                        if (isShowDate) {
                            // options1..options3 follow the wheel order set by setNPicker below.
                            mSelectDate = day!![options1]
                            if (isShowTime) {
                                mSelectTime = hourAndMinute!![option2]
                            }
                            if (isShowDuration) {
                                val s = duration!![options3]
                                // The minutes are recovered by stripping the label suffix; a label
                                // that fails to parse gives -1.
                                mSelectDuration =
                                    if (s.contains("分钟")) {
                                        s.replace("分钟", "").toIntOrNull() ?: -1
                                    } else {
                                        -1
                                    }
                            }
                        } else {
                            if (isShowTime) {
                                mSelectTime = hourAndMinute!![options1]
                            }
                            if (isShowDuration) {
                                // Without a date column, duration sits on the second wheel when
                                // time is shown, otherwise on the first.
                                val s = duration!![if (isShowTime) option2 else options1]
                                mSelectDuration =
                                    if (s.contains("分钟")) {
                                        s.replace("分钟", "").toIntOrNull() ?: -1
                                    } else {
                                        -1
                                    }
                            }
                        }

                        okCallBack(mSelectDate, mSelectTime, mSelectDuration)
                        optionsPicker.dismiss()
                    }
                },
            ).setLayoutRes(
                R.layout.dialog_schedule_time_select,
                object : CustomListener {
                    override fun customLayout(v: View) {
                        val confirmTv = v.findViewById<TextView>(R.id.confirmButton)
                        val titleTv = v.findViewById<TextView>(R.id.titleTextView)
                        val dateTv = v.findViewById<TextView>(R.id.startDateTV)
                        val timeTv = v.findViewById<TextView>(R.id.startTimeTV)
                        val durationTv = v.findViewById<TextView>(R.id.durationTV)
                        val cancelTv = v.findViewById<TextView>(R.id.cancelButton)

                        titleTv.text = title ?: ""

                        confirmTv.setOnClickListener {
                            // returnData makes the picker call onOptionsSelect with the current
                            // wheel positions.
                            optionsPicker.returnData()
                        }

                        cancelTv.setOnClickListener {
                            optionsPicker.dismiss()
                            cancelCallBack?.invoke()
                        }

                        // The date label is shown only when at least one other column is shown
                        // too.
                        if (isShowDate && (isShowTime || isShowDuration)) {
                            dateTv.beVisible()
                        } else {
                            dateTv.beGone()
                        }

                        if (isShowTime) {
                            timeTv.beVisible()
                        } else {
                            timeTv.beGone()
                        }

                        if (isShowDuration) {
                            durationTv.beVisible()
                        } else {
                            durationTv.beGone()
                        }
                    }
                },
            )

        when (num) {
            1 -> builder.setSelectOptions(timeer[0])
            // For date plus duration without time, duration is the third wheel (setNPicker passes
            // a null middle list), so its index goes in the third slot. With no column enabled, no
            // preselection is set.
            2 -> if (isShowDate && !isShowTime) builder.setSelectOptions(timeer[0], 0, timeer[1]) else builder.setSelectOptions(timeer[0], timeer[1])
            3 -> builder.setSelectOptions(timeer[0], timeer[1], timeer[2])
        }

        optionsPicker =
            builder
                .isDialog(true)
                .setOutSideCancelable(false)
                .build<String>()

        // Stretches the dialog to full screen width and pins it to the bottom with a top-rounded
        // background.
        optionsPicker.dialog.window?.apply {
            var params: WindowManager.LayoutParams? = attributes
            params?.apply {
                params?.width = DisplayUtils.getScreenWidthPixels(context)
            }

            attributes = params
            setBackgroundDrawableResource(R.drawable.bg_white_top_radius_12)
            setGravity(Gravity.BOTTOM)
        }

        if (day == null) {
            // The first wheel gets time if present, else duration; duration goes on the second
            // wheel only when time occupies the first.
            optionsPicker.setNPicker(hourAndMinute ?: duration, if (hourAndMinute == null) null else duration, null)
        } else {
            optionsPicker.setNPicker(day, hourAndMinute, duration)
        }

        optionsPicker.show()
    }
}
