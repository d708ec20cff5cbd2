/*
 * Builds date, hour, minute and duration label lists and shows bottom-sheet option pickers over
 * them, converting the chosen wheel indices back into plain strings. The companion functions
 * generate "yyyy-MM-dd" day lists relative to the current moment, hour labels "N 时" and minute
 * labels "N 分", along with default wheel indices computed from the current or a given time. The
 * instance methods take those lists, build an OptionsPickerView with a custom layout, and wire its
 * confirm button to returnData(), which passes the wheel indices to the select listener. That
 * listener strips the unit suffixes and invokes the caller's callback. Pickers are stored in two
 * lateinit fields that the button listeners read when clicked, so each show method must assign its
 * field before the user can tap anything.
 */
package com.dalvator.common.view

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvator.common.R
import com.dalvator.common.utils.DisplayUtils
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 功能描述: ${选择上课时间}
 **/
class SelectCourseTimeView {

    /**
     * Units and list builders shared by the pickers; the minute and hour default indices returned
     * here assume the lists from getMinutes and getHours, where index k is 5k minutes and index h
     * is hour h.
     */
    companion object {
        /**
         * Must equal the suffix used in the "$i 时" labels so the select listeners can strip it;
         * MINUTE_UNIT likewise matches the "N 分" labels.
         */
        const val TIME_UNIT = " 时"
        const val MINUTE_UNIT = " 分"

        /**
         * 获取往后60天的日期数据
         */
        fun getDays(): List<String> {
            // Returns 61 entries, today first and today+60 last, each formatted from a fresh
            // Calendar shifted by i days using the default time zone and locale.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateList = mutableListOf<String>()
            //天数
            for (i in 0..60) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, i)
                val date = calendar.time
                val formattedDate = dateFormat.format(date)
                dateList.add(formattedDate)
            }
            return dateList
        }

        /**
         * @param time
         * yyyy-MM-dd HH:mm:ss
         *
         * 获取往后60天的日期数据 集合和默认选中的位置 currentValuePosition
         */
        fun getDaysAndDefaultPosition(time: String): Pair<Int, MutableList<String>> {
            // Keeps only the "yyyy-MM-dd" prefix of a "yyyy-MM-dd HH:mm:ss" string; a string of 10
            // characters or fewer yields "", which matches no date, so the position stays 0.
            val def = if (time.length > 10) time.substring(startIndex = 0, endIndex = 10) else ""

            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateList = mutableListOf<String>()
            var currentValuePosition = 0
            //天数
            for (i in 0..60) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, i)
                val date = calendar.time
                val formattedDate = dateFormat.format(date)
                // Position equals the day offset, e.g. a time whose date is three days from today
                // gives position 3; a date outside today..today+60 leaves position 0 (today).
                if (def == formattedDate) {
                    currentValuePosition = i
                }
                dateList.add(formattedDate)
            }
            return Pair(currentValuePosition, dateList)
        }


        /**
         * 获取往后30天及往前60天的日期数据
         */
        fun getAllDays(): List<String> {
            // Returns 91 dates in descending order: today+30 down to today (indices 0..30), then
            // today-1 to today-60 (indices 31..90), so index 30 is always today.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateList = mutableListOf<String>()
            //往后30天
            for (i in 30 downTo 0) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, i)
                val date = calendar.time
                val formattedDate = dateFormat.format(date)
                dateList.add(formattedDate)
            }
            //往前60天
            for (i in 1..60) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -i)
                val date = calendar.time
                val formattedDate = dateFormat.format(date)
                dateList.add(formattedDate)
            }

            return dateList
        }

        fun getPastDays(): List<String> {
            // Returns 61 dates from today back to today-60, newest first, so index 0 is today.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateList = mutableListOf<String>()
            //往前60天
            for (i in 0..60) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -i)
                val date = calendar.time
                val formattedDate = dateFormat.format(date)
                dateList.add(formattedDate)
            }

            return dateList
        }

        /**
         * 获取小时列表及小时、分钟默认选中的位置
         */
        fun getHours():Triple<Int,Int,MutableList<String>>{
            // 获取当前日期时间
            val currentDateTime = Calendar.getInstance()
            // 获取当前小时和分钟
            var currentHour = currentDateTime.get(Calendar.HOUR_OF_DAY)
            val currentMinute = currentDateTime.get(Calendar.MINUTE)

            var currentTimePosition = 0
            // Rounds the current minute up to the next 5-minute slot of getMinutes, e.g. 14:07
            // gives index 2 ("10 分") and 14:00 gives index 1 ("5 分").
            var currentMinutePosition = when (currentMinute) {
                in 0..5 -> {
                    1
                }

                in 6..10 -> {
                    2
                }

                in 11..15 -> {
                    3
                }

                in 16..20 -> {
                    4
                }

                in 21..25 -> {
                    5
                }

                in 26..30 -> {
                    6
                }

                in 31..35 -> {
                    7
                }

                in 36..40 -> {
                    8
                }

                in 41..45 -> {
                    9
                }

                in 46..50 -> {
                    10
                }

                in 51..55 -> {
                    11
                }

                else -> {
                    // Minutes 56..59 wrap to slot 0 of the next hour, e.g. 14:58 gives hour 15,
                    // minute index 0; at hour 23 the hour is not advanced and the result is 23
                    // with minute index 0.
                    if (currentHour < 23) {
                        currentHour++
                    }
                    0
                }
            }

            // Labels "0 时".."23 时" sit at the index equal to their hour, so the position found in
            // the loop is just currentHour.
            var hours = mutableListOf<String>()
            for (i in 0..23) {
                if (i == currentHour) {
                    currentTimePosition = i
                }
                hours.add("$i 时")
            }

            return Triple(currentTimePosition,currentMinutePosition,hours)
        }

        /**
         * 获取time的小时和分钟在hours、minutes中对应的位置 currentHourPosition currentMinutePosition
         */
        fun getHourAndDefaultSelectPosition(time: String) :Triple<Int,Int,MutableList<String>>{
            // 获取当前日期时间
            val currentDateTime = Calendar.getInstance()
            //解析传入的时间，解析失败则使用当前时间
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // Any parse failure, including a string without the seconds part, is swallowed and
                // the Calendar keeps the current time.
                currentDateTime.time = sdf.parse(time)
            } catch (_: Exception) {
            }
            // 获取小时和分钟
            val currentHour = currentDateTime.get(Calendar.HOUR_OF_DAY)
            val currentMinute = currentDateTime.get(Calendar.MINUTE)

            var currentTimePosition = 0
            // Unlike getHours, a minute of 0 maps to slot 0 and there is no rollover: 09:30 gives
            // index 6 ("30 分"), 09:00 gives 0, and 09:58 also gives 0 while the hour stays 9.
            var currentMinutePosition = when (currentMinute) {
                in 1..5 -> {
                    1
                }

                in 6..10 -> {
                    2
                }

                in 11..15 -> {
                    3
                }

                in 16..20 -> {
                    4
                }

                in 21..25 -> {
                    5
                }

                in 26..30 -> {
                    6
                }

                in 31..35 -> {
                    7
                }

                in 36..40 -> {
                    8
                }

                in 41..45 -> {
                    9
                }

                in 46..50 -> {
                    10
                }

                in 51..55 -> {
                    11
                }

                else -> {
                    // Covers minute 0 and 56..59.
                    0
                }
            }

            val hours = mutableListOf<String>()
            for (i in 0..23) {
                if (i == currentHour) {
                    currentTimePosition = i
                }
                hours.add("$i 时")
            }

            return Triple(currentTimePosition, currentMinutePosition, hours)
        }


        /**
         * 获取分钟列表
         */
        fun getMinutes(): MutableList<String> {

            // Twelve labels in steps of 5; index k is 5k minutes, the same indexing that getHours
            // and getHourAndDefaultSelectPosition return as their minute position.
            return mutableListOf<String>(
                "0 分",
                "5 分",
                "10 分",
                "15 分",
                "20 分",
                "25 分",
                "30 分",
                "35 分",
                "40 分",
                "45 分",
                "50 分",
                "55 分"
            )
        }

        /**
         * 获取时长结构（小时）
         */
        fun getTimeDurations(): MutableList<String> {

            // Duration hours 0 to 4; its size fixes how many minute sublists getMinutesDuration
            // builds.
            return mutableListOf<String>(
                "0 时",
                "1 时",
                "2 时",
                "3 时",
                "4 时"
            )
        }

        /**
         * 获取时长结构（分钟）
         * 当时长是0时，去掉0分的选项
         */
        fun getMinutesDuration(): MutableList<List<String>> {

            val data = mutableListOf<String>(
                "0 分",
                "15 分",
                "30 分",
                "45 分"
            )
            // Builds one minute list per duration hour, parallel to getTimeDurations: hour 0 gets
            // [15, 30, 45] so a zero-length duration can't be picked, and hours 1..4 get [0, 15,
            // 30, 45].
            val listsParent = mutableListOf<List<String>>()
            for (i in getTimeDurations().indices) {
                val list = mutableListOf<String>()
                data.forEachIndexed { index, item ->
                    if (i == 0) {//当时长是0时，去掉0分的选项
                        if (index != 0) {
                            list.add(item)
                        }
                    } else {
                        list.add(item)
                    }
                }
                listsParent.add(list)
            }
            return listsParent
        }
    }

    /**
     * Assigned by each show method before show(); the time picker field is shared by all three
     * day/time dialogs, so a later call replaces the picker that earlier button listeners would
     * act on.
     */
    private lateinit var courseTimePickerView: OptionsPickerView<String>
    private lateinit var courseDurationPickerView: OptionsPickerView<String>

    /**
     * 选择上课时间弹框（底部弹框）
     *
     * @param context 上下文对象
     * @param days 天数列表
     * @param hours 小时列表
     * @param minutes 分钟列表
     * @param selectPosition 选中位置三个参数，分别为天数索引，小时索引，分钟索引
     * @param titleMessage 弹框标题，默认为"上课时间"
     * @param callBack 回调函数，包含三个参数，即用户选择的日期、小时和分钟
     */
    fun showSelectCourseTimeDialog(
        context: Context,
        days: List<String>,
        hours: List<String>,
        minutes: List<String>,
        selectPosition: Triple<Int, Int, Int>,
        titleMessage: String? = "上课时间",
        callBack: ((String, String, String) -> Unit)?,//选择的时间回调
    ) {
        // 构建选择器对象
        courseTimePickerView = OptionsPickerBuilder(context,
            object : OnOptionsSelectListener {
                // option1..option3 index days, hours and minutes independently, since setNPicker
                // makes the three wheels unlinked.
                override fun onOptionsSelect(
                    option1: Int,
                    option2: Int,
                    option3: Int,
                    v: View?
                ) {
                    // 选择完成后的回调方法
                    val minute = if (minutes[option3].contains(MINUTE_UNIT)) {
                        // Turns "30 分" into "30"; a label without the " 分" suffix yields an empty
                        // string instead of the raw label.
                        minutes[option3].replace(oldValue = MINUTE_UNIT, newValue = "")
                    } else {
                        ""
                    }
                    // Turns "14 时" into "14"; as with minutes, a label lacking the suffix yields
                    // "".
                    val hour = if (hours[option2].contains(TIME_UNIT)) {
                        hours[option2].replace(oldValue = TIME_UNIT, newValue = "")
                    } else {
                        ""
                    }
                    // The day string is passed through unchanged in its list format, e.g.
                    // "yyyy-MM-dd" when the list comes from getDays.
                    callBack?.invoke(days[option1], hour, minute)
                }
            })
            .setLayoutRes(R.layout.view_sliding_choice_course_time,
                { v ->
                    // 自定义布局中的子视图点击事件处理
                    val confirmButton = v.findViewById<Button>(R.id.confirmButton)
                    val cancelButton = v.findViewById<Button>(R.id.cancelButton)
                    val titleTextView = v.findViewById<TextView>(R.id.titleTextView)
                    //设置标题
                    titleTextView.text = titleMessage

                    // returnData() delivers the current wheel indices to onOptionsSelect, so the
                    // callback fires only on confirm; dismiss follows to close the dialog.
                    confirmButton.setOnClickListener {
                        // 确认按钮点击事件处理
                        courseTimePickerView.returnData()
                        courseTimePickerView.dismiss()
                    }
                    // Cancel closes without calling callBack, and outside touches are disabled, so
                    // the button bar is the way to close the dialog.
                    cancelButton.setOnClickListener {
                        // 取消按钮点击事件处理
                        courseTimePickerView.dismiss()
                    }
                })
            .setSelectOptions(selectPosition.first,selectPosition.second,selectPosition.third)//默认选中项
            .isDialog(true)
            .setOutSideCancelable(false)
            .build()
        // 设置选择器的选项值
        courseTimePickerView.setNPicker(days, hours, minutes)

        // With isDialog(true) the picker is hosted in a dialog whose window is widened to the full
        // screen width and pinned to the bottom; if window is null, every adjustment is skipped by
        // the safe calls.
        courseTimePickerView.dialog.let { dialog ->
            val window: Window? = dialog.window
            // 获取 WindowManager.LayoutParams 对象
            val layoutParams: WindowManager.LayoutParams? = window?.attributes
            // 设置宽度
            layoutParams?.width = DisplayUtils.getScreenWidthPixels(context)
            // The modified attributes must be assigned back to the window for the new width to
            // take effect.
            window?.attributes = layoutParams

            // 设置 Dialog 的背景为白色顶部圆角
            window?.setBackgroundDrawableResource(R.drawable.bg_white_top_radius_12)
            // 设置 Dialog 在底部显示
            window?.setGravity(Gravity.BOTTOM)
        }
        // 显示选择器
        courseTimePickerView.show()

    }

    /**
     * 选择上课天
     *
     * @param context 上下文对象，用于获取资源和系统服务
     * @param titleStr 弹框标题，用于显示在弹框的自定义布局中
     * @param days 日期列表，用于显示在选择器中
     * @param callBack 回调函数，当用户选择日期时调用，参数为选择的日期字符串
     */
    fun showDaySlectDialog(
        context: Context,
        titleStr: String,
        days: List<String>,
        callBack: ((String) -> Unit)?//选择的时间回调
    ) {
        // 构建选择器对象
        courseTimePickerView =  OptionsPickerBuilder(context,
            object : OnOptionsSelectListener {
                // The wheel opens at index 30 because the later setSelectOptions(30) in the chain
                // replaces setSelectOptions(0); with a list from getAllDays that index is today,
                // and days must hold at least 31 entries for it.
                override fun onOptionsSelect(
                    option1: Int,
                    option2: Int,
                    option3: Int,
                    v: View?
                ) {
                    // 选择完成后的回调方法
                    callBack?.invoke(days[option1])
                }
            })
            .setLayoutRes(R.layout.view_sliding_choice_course_time,
                { v ->
                    // 自定义布局中的子视图点击事件处理
                    val confirmButton = v.findViewById<Button>(R.id.confirmButton)
                    val cancelButton = v.findViewById<Button>(R.id.cancelButton)
                    val titleTextView = v.findViewById<TextView>(R.id.titleTextView)
                    //设置标题
                    titleTextView.text = titleStr

                    // Confirm reads the current picker field at click time, then delivers
                    // days[option1] through returnData before closing.
                    confirmButton.setOnClickListener {
                        // 确认按钮点击事件处理
                        courseTimePickerView.returnData()
                        courseTimePickerView.dismiss()
                    }
                    cancelButton.setOnClickListener {
                        // 取消按钮点击事件处理
                        courseTimePickerView.dismiss()
                    }
                })
            .setSelectOptions(0)//默认选中项
            .isDialog(true)
            .setOutSideCancelable(false)
            .setSelectOptions(30)//默认选中项
            .build()
        // 设置选择器的选项值
        courseTimePickerView.setPicker(days)

        // 显示选择器
        courseTimePickerView.show()

    }

    /**
     * 选择上课天（底部选择）
     *
     * @param context 上下文对象，用于获取资源和系统服务
     * @param titleStr 弹框标题
     * @param days 日期列表
     * @param callBack 回调函数，当用户选择日期时调用
     */
    fun showDaySelectBottomDialog(
        context: Context,
        titleStr:String,
        days: List<String>,
        callBack: ((String) -> Unit)?//选择的时间回调
    ) {
        // 构建选择器对象
        courseTimePickerView =  OptionsPickerBuilder(context,
            object : OnOptionsSelectListener {
                // Same single-wheel selection as showDaySlectDialog, also starting at index 30;
                // only the window styling below differs.
                override fun onOptionsSelect(
                    option1: Int,
                    option2: Int,
                    option3: Int,
                    v: View?
                ) {
                    // 选择完成后的回调方法
                    callBack?.invoke(days[option1])
                }
            })
            .setLayoutRes(R.layout.view_sliding_choice_course_time,
                { v ->
                    // 自定义布局中的子视图点击事件处理
                    val confirmButton = v.findViewById<Button>(R.id.confirmButton)
                    val cancelButton = v.findViewById<Button>(R.id.cancelButton)
                    val titleTextView = v.findViewById<TextView>(R.id.titleTextView)
                    //设置标题
                    titleTextView.text = titleStr

                    confirmButton.setOnClickListener {
                        // 确认按钮点击事件处理
                        courseTimePickerView.returnData()
                        courseTimePickerView.dismiss()
                    }
                    cancelButton.setOnClickListener {
                        // 取消按钮点击事件处理
                        courseTimePickerView.dismiss()
                    }
                })
            .setSelectOptions(0)//默认选中项
            .isDialog(true)
            .setOutSideCancelable(false)
            .setSelectOptions(30)//默认选中项
            .build()
        // 设置选择器的选项值
        courseTimePickerView.setPicker(days)

        // Applies the full-width, bottom-anchored, top-rounded window styling that
        // showDaySlectDialog leaves out.
        courseTimePickerView.dialog.let {  dialog->
            val window = dialog.window

            // 获取 WindowManager.LayoutParams 对象
            val layoutParams = window?.attributes

            // 设置宽度
            layoutParams?.width = DisplayUtils.getScreenWidthPixels(context)
            window?.attributes = layoutParams

            // 设置 Dialog 的背景为白色顶部圆角
            window?.setBackgroundDrawableResource(R.drawable.bg_white_top_radius_12)
            // 设置 Dialog 在底部显示
            window?.setGravity(Gravity.BOTTOM)
        }


        // 显示选择器
        courseTimePickerView.show()

    }

    /**
     * 选择上课时长弹框（底部弹框）
     *
     * @param activity 活动界面上下文
     * @param hours 小时列表
     * @param minutes 分钟列表
     * @param selectPosition 选中位置
     * @param completeCallBack 回调函数，用于传递选择的时长
     * @param cancelBack 取消回调函数
     */
    fun showSelectCourseDurationDialog(
        activity: Activity,
        hours: List<String>,
        minutes: List<List<String>>,
        selectPosition:Pair<Int,Int>,
        completeCallBack: ((String, String) -> Unit)?,//选择的时间回调
        cancelBack: (() -> Unit)? = null,//取消时间回调
    ) {
        // 构建选择器对象
        courseDurationPickerView =  OptionsPickerBuilder(activity,
            object : OnOptionsSelectListener {
                // setPicker(hours, minutes, null) links the wheels, so option2 indexes the sublist
                // minutes[option1] rather than a shared list.
                override fun onOptionsSelect(
                    option1: Int,
                    option2: Int,
                    option3: Int,
                    v: View?
                ) {
                    // 选择完成后的回调方法
                    val minute = if (minutes[option1][option2].contains(MINUTE_UNIT)) {
                        // Example with getMinutesDuration: option1 = 0 selects [15, 30, 45], so
                        // option2 = 1 gives "30 分", which becomes "30".
                        minutes[option1][option2].replace(oldValue = MINUTE_UNIT, newValue = "")
                    } else {
                        ""
                    }
                    // The hour comes from the same option1 that chose the minute sublist, so hour
                    // 0 is always paired with a nonzero minute when the lists come from
                    // getTimeDurations and getMinutesDuration.
                    val hour = if (hours[option1].contains(TIME_UNIT)) {
                        hours[option1].replace(oldValue = TIME_UNIT, newValue = "")
                    } else {
                        ""
                    }
                    // Both values are passed as bare numbers without units, e.g. ("0", "30") for a
                    // 30-minute duration.
                    completeCallBack?.invoke(hour, minute)

                }
            })
            .setLayoutRes(R.layout.view_select_course_duration,
                { v ->
                    // 自定义布局中的子视图点击事件处理
                    val confirmButton = v.findViewById<Button>(R.id.confirmButton)
                    val cancelButton = v.findViewById<Button>(R.id.cancelButton)

                    // This dialog uses its own field, courseDurationPickerView, so it does not
                    // replace the day/time picker.
                    confirmButton.setOnClickListener {
                        // 确认按钮点击事件处理
                        courseDurationPickerView.returnData()
                        courseDurationPickerView.dismiss()
                    }
                    // cancelBack runs before dismiss and only on this button, since outside
                    // touches are disabled.
                    cancelButton.setOnClickListener {
                        // 取消按钮点击事件处理
                            cancelBack?.invoke()
                        courseDurationPickerView.dismiss()
                    }
                })
            .setSelectOptions(selectPosition.first,selectPosition.second)//默认选中项
            .isDialog(true)
            .setOutSideCancelable(false)
            .build()
        // 设置选择器的选项值
        courseDurationPickerView.setPicker(hours, minutes, null)


        // 显示选择器
        courseDurationPickerView.show()

    }

}
