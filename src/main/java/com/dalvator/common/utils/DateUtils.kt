/*
 * Turns timestamps and date strings into display text: relative labels such as 今天, 昨天 or a
 * weekday, fixed patterns, and mm:ss durations. It also parses "yyyy-MM-dd HH:mm:ss" text into
 * millis or a Date. The formatter fields are created once in the object and shared by the methods
 * that use them, while getTimestampString and getMDWeekStr build their own formatter on each call.
 * The today and yesterday checks rebuild a TimeInfo window from the current time on every call.
 */
package com.dalvator.common.utils

import android.annotation.SuppressLint

import com.dalvator.common.bean.TimeInfo

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object DateUtils {

    /**
     * Keys are Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, and getDateStr
     * looks labels up by that key.
     */
    val weekArray = HashMap<Int, String>()

    init {
        weekArray[1] = "星期日"
        weekArray[2] = "星期一"
        weekArray[3] = "星期二"
        weekArray[4] = "星期三"
        weekArray[5] = "星期四"
        weekArray[6] = "星期五"
        weekArray[7] = "星期六"
    }

    /**
     * These formatters use the default locale and time zone. This first pattern has no year, and
     * getDateStr uses it for anything older than a week.
     */
    val serverYearDateFormat = SimpleDateFormat("MM-dd HH:mm")
    val serverYearDateHourFormat = SimpleDateFormat("yyyy.MM.dd HH:mm")
    val serverTimeDateFormat = SimpleDateFormat("HH:mm")
    val serverYearDateHourMinuteSecondFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val yearMonthFormat = SimpleDateFormat("yyyy-MM-dd")


    fun getDateStr(serverTimeStamp: Long): String? {
        val currentCalendar: Calendar = Calendar.getInstance()
        val serverCalendar: Calendar = Calendar.getInstance()
        serverCalendar.timeInMillis = serverTimeStamp
        // Only the day of the year is compared, so across New Year the difference goes negative.
        // For example, today being day 2 and the stamp being day 365 gives -363, which falls
        // through to the MM-dd HH:mm branch.
        val diffDay = currentCalendar[Calendar.DAY_OF_YEAR] - serverCalendar[Calendar.DAY_OF_YEAR]
        // 7*24*60*60*1000 = 604,800,000 ms, which still fits in an Int. A future timestamp gives a
        // negative gap and also enters this branch.
        return if (currentCalendar.timeInMillis - serverCalendar.timeInMillis < 7 * 24 * 60 * 60 * 1000) {
            if (diffDay == 0) {
                "今天 " + serverTimeDateFormat.format(serverTimeStamp)
            } else if (diffDay == 1) {
                "昨天 " + serverTimeDateFormat.format(serverTimeStamp)
            } else if (2 <= diffDay && 7 >= diffDay) {
                // Reached only for 2 to 7 calendar days back, and it uses the weekday of the stamp
                // itself.
                val dayForWeek: Int = serverCalendar[Calendar.DAY_OF_WEEK]
                weekArray[dayForWeek].toString() + " " + serverTimeDateFormat.format(serverTimeStamp)
            } else {
                serverYearDateFormat.format(serverTimeStamp)
            }
        } else {
            serverYearDateFormat.format(serverTimeStamp)
        }
    }

    fun getDateAndTime(timeStamp: Long): String? {
        return serverYearDateHourFormat.format(timeStamp)
    }

    /**
     * Hours are dropped by the % 3600. For example, 3725 s gives mm = 125 / 60 = 2 and ss = 5, so
     * the result is "02:05". Zero or a negative value gives "00:00".
     */
    fun getMMSSBySecond(time: Int): String? {
        if (time <= 0) {
            return "00:00"
        }
        val mm = time % 3600 / 60
        var ss = time % 60
        var sss = ss.toString()
        sss = if (ss < 10) {
            "0$ss"
        } else {
            ss.toString()
        }
        var ms = mm.toString()
        ms = if (mm < 10) {
            "0$mm"
        } else {
            mm.toString()
        }
        return "$ms:$sss"
    }

    @SuppressLint("SimpleDateFormat")
    fun getLongTimeByStr(paramDate: String): Long {
        // Text that can't be parsed falls back to the current time, so the caller gets now rather
        // than an error.
        val date: Date = try {
            serverYearDateHourMinuteSecondFormat.parse(paramDate)
        } catch (e: ParseException) {
            Date()
        }
        return date.getTime()
    }

    fun getDateByStr(paramDate: String): Date? {
        // Uses the same fallback to the current time on a parse failure.
        val date: Date = try {
            serverYearDateHourMinuteSecondFormat.parse(paramDate)
        } catch (e: ParseException) {
            Date()
        }
        return date
    }

    @SuppressLint("SimpleDateFormat")
    fun getTimestampString(time: Date): String? {
        val pattern: String
        val resultTimestamp: String
        val front: String
        val timestamp = time.getTime()
        // For today, the prefix follows the hour and the time is shown on a 12-hour clock (hh).
        // Hour 20 is over 17 and gives 晚上; hour 14 is in 12..17 and gives 下午; hour 9 gives 上午;
        // hours 0 to 6 give 凌晨.
        if (isSameDay(timestamp)) {
            val gcTime = GregorianCalendar.getInstance()
            gcTime.setTime(time)
            val thisTime: Int = gcTime.get(Calendar.HOUR_OF_DAY)
            front = if (thisTime > 17) {
                "晚上 hh:mm"
            } else if (thisTime < 0 || 6 < thisTime) {
                if (12 <= thisTime && 17 >= thisTime) "下午 hh:mm" else "上午 hh:mm"
            } else {
                "凌晨 hh:mm"
            }
            pattern = front
        } else if (isYesterday(timestamp)) {
            pattern = "昨天 HH:mm"
        } else {
            pattern = "M月d日 HH:mm"
        }
        // Locale.CHINA is used only here, not in the shared formatters.
        resultTimestamp = SimpleDateFormat(pattern, Locale.CHINA).format(
            time
        )
        return resultTimestamp
    }


    private fun isSameDay(time: Long): Boolean {
        val timeStartAndEnd: TimeInfo = getTodayStartAndEndTime()
        // Both bounds are strict, so a stamp at exactly 00:00:00.000 is not counted as inside the
        // window.
        return time > timeStartAndEnd.getStartTime() && time < timeStartAndEnd.getEndTime()
    }

    private fun isYesterday(time: Long): Boolean {
        val timeStartAndEnd: TimeInfo = getYesterdayStartAndEndTime()
        return time > timeStartAndEnd.getStartTime() && time < timeStartAndEnd.getEndTime()
    }


    /**
     * The window runs from 00:00:00.000 to 23:59:59.999 local time, and the two ends are built
     * from separate Calendar instances.
     */
    private fun getTodayStartAndEndTime(): TimeInfo {
        val todayStart = Calendar.getInstance()
        todayStart[Calendar.HOUR_OF_DAY] = 0
        todayStart[Calendar.MINUTE] = 0
        todayStart[Calendar.SECOND] = 0
        todayStart[Calendar.MILLISECOND] = 0
        val start: Date = todayStart.getTime()
        val startTime: Long = start.getTime()
        val todayEnd = Calendar.getInstance()
        todayEnd[Calendar.HOUR_OF_DAY] = 23
        todayEnd[Calendar.MINUTE] = 59
        todayEnd[Calendar.SECOND] = 59
        todayEnd[Calendar.MILLISECOND] = 999
        val end: Date = todayEnd.getTime()
        val endTime: Long = end.getTime()
        val timeInfo = TimeInfo()
        timeInfo.setStartTime(startTime)
        timeInfo.setEndTime(endTime)
        return timeInfo
    }

    private fun getYesterdayStartAndEndTime(): TimeInfo {
        val todayStart = Calendar.getInstance()
        // The day is moved back before the time fields are cleared, so month and year rollover is
        // handled by Calendar.
        todayStart.add(Calendar.DATE, -1)
        todayStart[Calendar.HOUR_OF_DAY] = 0
        todayStart[Calendar.MINUTE] = 0
        todayStart[Calendar.SECOND] = 0
        todayStart[Calendar.MILLISECOND] = 0
        val start: Date = todayStart.getTime()
        val startTime: Long = start.getTime()
        val todayEnd = Calendar.getInstance()
        todayEnd.add(Calendar.DATE, -1)
        todayEnd[Calendar.HOUR_OF_DAY] = 23
        todayEnd[Calendar.MINUTE] = 59
        todayEnd[Calendar.SECOND] = 59
        todayEnd[Calendar.MILLISECOND] = 999
        val end: Date = todayEnd.getTime()
        val endTime: Long = end.getTime()
        val timeInfo = TimeInfo()
        timeInfo.setStartTime(startTime)
        timeInfo.setEndTime(endTime)
        return timeInfo
    }


    /**
     * Returns null for null input and "" when the text doesn't parse; otherwise the result is
     * "M-d(" plus a short weekday plus ")", with no zero padding. The 1 is added because
     * Calendar.MONTH counts from 0.
     */
    fun getMDWeekStr(time: String?): String? {
        if (time == null) {
            return null
        }
        val timeStr = StringBuffer()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar = Calendar.getInstance()
        var date: Date? = null
        try {
            date = sdf.parse(time)
            calendar.setTime(date)
            timeStr.append(calendar[Calendar.MONTH] + 1).append("-").append(
                calendar[Calendar.DATE]
            ).append("(").append(TimeUtils.getShortWeekDayStr(calendar[Calendar.DAY_OF_WEEK]))
                .append(")")
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        return timeStr.toString()
    }

    //获取当前时间的天
    fun getCurrentDay(): String? {
        val sdf = Calendar.getInstance()
        try {
            // Gives the day of the month as text, from "1" to "31", with no padding.
            return sdf[Calendar.DATE].toString()
        } catch (e: Exception) {
        }
        return ""
    }

    //获取当前时间的星期
    fun getCurrentWeek(): String? {
        val sdf = Calendar.getInstance()
        try {
            return TimeUtils.getShortWeekDayStr(sdf[Calendar.DAY_OF_WEEK])
        } catch (e: Exception) {
        }
        return ""
    }

    fun getYearMonthDay(timeStamp: Long): String? {
        return yearMonthFormat.format(timeStamp)
    }

    /**
     * Gives the day of the month, 1 to 31, in the default time zone.
     */
    fun getDayByLongTime(timeStamp: Long): Int {
        val serverCalendar: Calendar = Calendar.getInstance()
        serverCalendar.timeInMillis = timeStamp
        return serverCalendar[Calendar.DATE]
    }

    /**
     * 确定两个时间差的绝对值 < 5分钟  则为相近时间
     */
    fun isCloseEnough(timeA: Long, timeB: Long): Boolean {
        // 0.5 * 10 * 60 * 1000 = 300,000 ms, and the test is a strict less-than done in Double. A
        // gap of exactly 300,000 ms either way is therefore not close.
        val temp = timeA - timeB
        if (temp < 0) {
            return 0 - temp < 0.5 * 10 * 60 * 1000
        }
        return temp < 0.5 * 10 * 60 * 1000
    }
}
