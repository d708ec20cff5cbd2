/*
 * Parses, shifts, compares and formats date-time strings, mostly in the yyyy-MM-dd HH:mm:ss
 * layout, and epoch-millisecond values for display. The object has no fields: each method builds
 * its own SimpleDateFormat and Calendar in the default time zone and locale, so calls share no
 * state and need no order. The usual flow is to parse a string into a Calendar, then shift it with
 * Calendar.add or read its fields, then format it back or build the text with a StringBuffer. Two
 * weekday numberings are in use: Calendar's Sunday=1…Saturday=7, and Monday=1…Sunday=7 from
 * getWeekDayNumberStr, which addDayBySelectWeek and getWeekDayStrByNumber rely on. Bad input is
 * handled method by method, giving null, an empty string, 0, the current time or a thrown
 * ParseException.
 */
package com.dalvator.common.utils

import android.annotation.SuppressLint
import android.os.SystemClock
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {

    @SuppressLint("SimpleDateFormat")
    /**
     * 根据指定日期获得是星期几
     */
    fun getWeekDayInt(time: String): Int {
        // Only the leading yyyy-MM-dd part is parsed, and SimpleDateFormat.parse(String) ignores
        // any text after it, so a full date-time string also works. If parsing fails, the Calendar
        // keeps the current moment and today's weekday is returned.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        try {
            c.time = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // The result uses Calendar numbering, where 1 is Sunday and 7 is Saturday, not the
        // Monday-first numbers from getWeekDayNumberStr.
        return c.get(Calendar.DAY_OF_WEEK)
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 分钟加法
     */
    fun addMin(startTime: String?, duration: Int): String? {
        if (startTime == null) return null
        // The same pattern parses and formats, so the output keeps the input layout, and a
        // negative duration moves backwards. On unparseable input the add is skipped and the
        // current time is formatted instead.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.time = sf.parse(startTime)
            minCount.add(Calendar.MINUTE, duration)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sf.format(minCount.time)
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 分钟加法
     * 返回长时间串和时分
     */
    fun addMinReturnHM(startTime: String?, duration: Int): Pair<String, String>? {
        if (startTime == null) return null
        // Both strings come from the same shifted Calendar: first is the full date-time and second
        // is only hour and minute. For example, 23:50:00 plus 20 minutes gives a next-day full
        // string and "00:10".
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sShort = SimpleDateFormat("HH:mm")
        val minCount = Calendar.getInstance()
        try {
            minCount.time = sf.parse(startTime)
            minCount.add(Calendar.MINUTE, duration)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return Pair(sf.format(minCount.time), sShort.format(minCount.time))
    }

    /**
     * 长日期串返回年月日
     */
    fun formatWholeToDate(whole: String): String{
        // This relies on fixed positions in yyyy-MM-dd HH:mm:ss, where characters 0 to 9 are the
        // date. A string shorter than 10 characters throws StringIndexOutOfBoundsException.
        return whole.substring(0,10)
    }

    /**
     * 长日期串返回时分
     */
    fun formatWholeToHHMM(whole: String): String{
        // Characters 11 to 15 hold HH:mm in that layout, which skips the space at index 10 and
        // drops the seconds. The input must be at least 16 characters long.
        return whole.substring(11,16)
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 分钟加法 短时间串
     */
    fun shortAddMin(startTime: String?, duration: Int): String? {
        if (startTime == null) return null
        // Only hour and minute are parsed, so the result wraps at midnight: "23:50" plus 20 gives
        // "00:10", and "00:10" minus 20 gives "23:50".
        val sf = SimpleDateFormat("HH:mm")
        val minCount = Calendar.getInstance()
        try {
            minCount.time = sf.parse(startTime)
            minCount.add(Calendar.MINUTE, duration)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sf.format(minCount.time)
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 秒
     */
    fun addSecond(startTime: String?, duration: Int): String? {
        if (startTime == null) return null
        // This follows the same flow as addMin but shifts by seconds. Seconds carry into minutes,
        // so 08:30:45 plus 90 gives 08:32:15.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.time = sf.parse(startTime)
            minCount.add(Calendar.SECOND, duration)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sf.format(minCount.time)
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 天日期加法
     */
    fun addDay(startTime: String?, duration: Int): String? {
        if (startTime == null) return null
        // Calendar.add on DAY_OF_YEAR carries into month and year, so adding past the year's last
        // day continues into the next year, and the time of day is kept.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.time = sf.parse(startTime)
            minCount.add(Calendar.DAY_OF_YEAR, duration)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sf.format(minCount.time)
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 天日期加法 短日期格式
     */
    fun addDayShortFormat(startTime: String?, duration: Int): String? {
        if (startTime == null) return null
        // This is the date-only form of addDay. Any time part in the input is ignored by parse and
        // does not appear in the output.
        val sf = SimpleDateFormat("yyyy-MM-dd")
        val minCount = Calendar.getInstance()
        try {
            minCount.time = sf.parse(startTime)
            minCount.add(Calendar.DAY_OF_YEAR, duration)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sf.format(minCount.time)
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 天日期加法 根据上周选中的key值（星期数字，参考getWeekNumberByTime）
     */
    @Throws(ParseException::class)
    fun addDayBySelectWeek(startTime: String?, courseNumber: Int, selectWeeks: ArrayList<Int>, mBetweenDays: Int): ArrayList<String>? {

        // Each selected value must be a Monday-first weekday number from 1 to 7. Any other value
        // rejects the whole request with null before anything is parsed.
        for (a in selectWeeks){
            if (a in 1..7){
            }else{
                return null
            }
        }
        // The loop runs when weekdays are selected, or when courseNumber is zero or negative, and
        // in that second case the size check ends it after one pass. With no weekdays and a
        // positive courseNumber the result is an empty list.
        var hasTimeAdd = selectWeeks.isNotEmpty() || courseNumber <= 0
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        // This parse is not caught, so an unparseable start throws ParseException to the caller.
        minCount.setTime(sf.parse(startTime))

        val listAdd = ArrayList<String>()
        // The walk goes forward one day at a time from the start day itself, keeping its time of
        // day, and takes each day whose weekday is selected until courseNumber entries exist.
        // Example: weekdays [1,3], courseNumber 3, interval 7, start on a Monday. Monday and
        // Wednesday are taken, the walk reaches Sunday, jumps 8 days to the Monday two weeks after
        // the start, takes it and stops with 3 entries.
        while (hasTimeAdd){
            // Calendar's Sunday=1 value is converted to the Monday=1…Sunday=7 scale so it can be
            // matched against selectWeeks.
            val weekNumber = getWeekDayNumberStr(minCount.get(Calendar.DAY_OF_WEEK))
            val time = sf.format(minCount.getTime())

            if (selectWeeks.contains(weekNumber)){
                listAdd.add(time)
            }

            if (listAdd.size >= courseNumber){
                //加满了
                hasTimeAdd = false
            }

            // From a Sunday, an 8-day step lands on the Monday after next and skips one whole
            // week, so an interval of 7 gives every other week. Any other interval value steps
            // daily.
            if (weekNumber == 7 && mBetweenDays ==7){
                //星期天且间隔为7天时加8天
                minCount.add(Calendar.DAY_OF_YEAR, 8)
            }else{
                minCount.add(Calendar.DAY_OF_YEAR, 1)
            }

        }
        return listAdd
    }


    /**
     * 获取当前分钟数num
     */
    fun getCurrentMinNum(): Int {
        // This is the minute of the hour, 0 to 59, in the default time zone.
        val minCount = Calendar.getInstance()
        return minCount.get(Calendar.MINUTE)
    }

    /**
     * 获取当前时间
     */
    fun getCurrentTime(): String {
        // This is the layout that most parsers here expect, so the result can be passed straight
        // to addMin and similar helpers.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        return sf.format(minCount.time)
    }

    /**
     * 获取当前时间
     */
    fun getCurrentLongTime(): Long {
        // These are epoch milliseconds, the unit that longTimeToString, getHHmmByLongTime and the
        // Long overload of getLongTimeDuration accept.
        return System.currentTimeMillis()
    }

    /**
     * 获取小时分钟字串
     */
    fun getCurrentHourMinTime(): String {
        val sf = SimpleDateFormat("HH时mm分")
        val minCount = Calendar.getInstance()
        return sf.format(minCount.time)
    }

    /**
     * 当前时间向后取到下一个整15分钟
     */
    fun getCurrentUpTimeStr(): String? {
        // The step is always between 1 and 15 minutes. At minute 37 it is 15 - 7 = 8, which gives
        // :45, and at minute 0 or 45 it is a full 15 rather than 0. The seconds of the current
        // time are carried into the result.
        val duration = 15 -  getCurrentMinNum() % 15
        return addMin(getCurrentTime(), duration)
    }

    /**
     * xx月xx日周几小时：分钟
     */
    fun getMDWeekHMStr(time: String?): String? {
        if (time == null) return null
        // The text is the month and day, each with its unit character, then the full weekday name,
        // a middle dot and H:mm. Calendar.MONTH is zero-based, hence the +1. Day and hour are
        // unpadded but the minute is padded, e.g. 9:05.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("月")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("日")
            buffer.append(getWeekDayStr(minCount.get(Calendar.DAY_OF_WEEK)) +"·")
            buffer.append(minCount.get(Calendar.HOUR_OF_DAY))
            buffer.append(":")
            if (minCount.get(Calendar.MINUTE) < 10) {
                buffer.append("0")
                buffer.append(minCount.get(Calendar.MINUTE))
            } else {
                buffer.append(minCount.get(Calendar.MINUTE))
            }

            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            // Null input gives null, but an unparseable string gives an empty string, so callers
            // can get two different kinds of empty result.
            return ""
        }

    }

    /**
     * 小时：分钟
     */
    fun getHMSStr(time: String?): String? {
        if (time == null) return null
        // The result is H:mm with an unpadded hour, built from a date-time string rather than from
        // epoch milliseconds as in getHHmmByLongTime.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.HOUR_OF_DAY))
            buffer.append(":")
            if (minCount.get(Calendar.MINUTE) < 10) {
                buffer.append("0")
                buffer.append(minCount.get(Calendar.MINUTE))
            } else {
                buffer.append(minCount.get(Calendar.MINUTE))
            }
            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }

    }

    /**
     * 计算分秒
     */
    fun getMMSSBySecond(time: Int): String? {
        // Despite its name, hh is the minute count within the hour, because time % 3600 discards
        // whole hours first. Example: 3725 seconds gives 125 / 60 = 2 minutes and 5 seconds, so
        // "02:05", and the hour is lost. Zero or negative counts return "00:00".
        val hh  = (time%3600)/60
        val ss = (time%60)
        return  if (time <= 0) "00:00" else {
            (if (hh <10) "0$hh" else hh.toString()) +":"+ (if (ss<10) "0$ss" else ss.toString())
        }
    }

    /**
     * x月x日(周数)  小时：分钟
     */
    fun getMDHMWeekHMStr(time: String?): String? {
        if (time == null) return null
        // The layout is M/d, the short weekday in parentheses, two spaces, then H:mm.
        // getShortWeekDayStr expects the Sunday=1 numbering that DAY_OF_WEEK provides.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("/")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("(")
            buffer.append(getShortWeekDayStr(minCount.get(Calendar.DAY_OF_WEEK)))
            buffer.append(")")
            buffer.append("  "+ minCount.get(Calendar.HOUR_OF_DAY) +":")
            if (minCount.get(Calendar.MINUTE) < 10) {
                buffer.append("0")
                buffer.append(minCount.get(Calendar.MINUTE))
            } else {
                buffer.append(minCount.get(Calendar.MINUTE))
            }
            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * x月x日(周数)
     */
    fun getMDWeekStr(time: String?): String? {
        if (time == null) return null
        // The layout is M-d with the short weekday in parentheses. Month and day are unpadded, and
        // the time part of the input is parsed but not shown.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("-")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("(")
            buffer.append(getShortWeekDayStr(minCount.get(Calendar.DAY_OF_WEEK)))
            buffer.append(")")
            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }

    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 年月日时分
     */
    fun getYMDHMStr(time: String?): String? {
        if (time == null) return null
        // Parsing with this shorter pattern reads only through the minutes and ignores the rest,
        // so a full string with seconds comes back without them.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            return sf.format(minCount.getTime())
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * 年月日
     */
    fun getYMDStr(time: String?): String? {
        if (time == null) return null
        // Formatting again with yyyy-MM-dd keeps only the date part of a longer string. Default
        // parsing is lenient, so an out-of-range field such as month 13 rolls into the next year
        // instead of failing.
        val sf = SimpleDateFormat("yyyy-MM-dd")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            return sf.format(minCount.getTime())
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * 返回某一个日期的星期数
     */
    fun getWeekNumberByTime(time: String?): Int? {
        if (time == null) return null
        // The result is on the Monday=1…Sunday=7 scale, the key format addDayBySelectWeek takes. A
        // parse failure gives 0, which is outside that range, while null input gives null.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            return getWeekDayNumberStr(minCount.get(Calendar.DAY_OF_WEEK))
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return 0
        }
    }

    /**
     * 月日时
     */
    fun getMDHStr(time: String?): String? {
        if (time == null) return null
        // Month, day and hour are each followed by their unit character. Minutes and seconds are
        // left out, and the hour is unpadded.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("月")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("日")
            buffer.append(minCount.get(Calendar.HOUR_OF_DAY))
            buffer.append("时")

            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }

    }

    /**
     * 月日时分
     */
    fun getMDHMStr(time: String?): String? {
        if (time == null) return null
        // Two spaces separate the date part from the H:mm time.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("月")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("日  ")
            buffer.append(minCount.get(Calendar.HOUR_OF_DAY))
            buffer.append(":")
            // Minutes are zero-padded to two digits, as in getMStr.
            if (minCount.get(Calendar.MINUTE) < 10) {
                buffer.append("0" + minCount.get(Calendar.MINUTE))
            } else {
                buffer.append(minCount.get(Calendar.MINUTE))
            }

            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }

    }

    fun getMDStr(time: String?): String? {
        if (time == null) return null
        // This matches getMDHMStr without the time, and the two spaces after the day character are
        // part of the returned text.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("月")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("日  ")

            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }

    }
    /**
     * 月日 周
     */
    fun getMDAndWeekStr(time: String?): String? {
        if (time == null) return null
        // The full weekday name from getWeekDayStr follows the two spaces after the day.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("月")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("日  ")
            buffer.append(getWeekDayStr(minCount.get(Calendar.DAY_OF_WEEK)))

            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }

    }

    /**
     * 自定义格式月日
     */
    fun getShortMDStr(time: String?): String? {
        if (time == null) return null
        // The result is M/d with no padding and no weekday. getMDSlashStr reaches the same layout
        // by going through the dotted form.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("/")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }

    }

    /**
     * 当前月日  时 分
     */
    fun getCurrMDStr(): String {
        // This reads the current moment directly. Hour and minute are unpadded, so 8:05 shows as 8
        // and 5, each followed by its unit character.
        val minCount = Calendar.getInstance()
        try {
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("月")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("日")
            buffer.append(minCount.get(Calendar.HOUR_OF_DAY))
            buffer.append("时")
            buffer.append(minCount.get(Calendar.MINUTE))
            buffer.append("分")

            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * 当前年月日
     */
    fun getCurrYMDStr(): String {
        // The current date is given in yyyy-MM-dd, the layout that addDayShortFormat parses.
        val sf = SimpleDateFormat("yyyy-MM-dd")
        val minCount = Calendar.getInstance()
        return sf.format(minCount.time)
    }

    /**
     * 传入天数 获取当前日期+天数
     */
    fun getFetureDateStr(dayNumber: Int): String {
        val sf = SimpleDateFormat("yyyy-MM-dd")
        // Adding to DAY_OF_MONTH still carries into month and year, so large counts cross month
        // boundaries, and negative counts give past dates.
        val minCount = Calendar.getInstance()
        minCount.add(Calendar.DAY_OF_MONTH, dayNumber)
        return sf.format(minCount.time)
    }

    /**
     * 时，分钟串
     */
    fun getMStr(time: String?): String? {
        if (time == null) return null
        // The output is H:mm with an unpadded hour and a two-digit minute, e.g. 8:05 and 8:00.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(time))
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.HOUR_OF_DAY))
            buffer.append(":")
            if (minCount.get(Calendar.MINUTE) == 0) {
                buffer.append("00")
            } else {
                val temp = minCount.get(Calendar.MINUTE).toString()
                buffer.append(if(temp.length < 2) "0$temp" else temp )
            }

            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }

    }

    /**
     * 加一个月
     */
    @SuppressLint("SimpleDateFormat")
    fun addOneMonth(startTime: String?): String? {
        if (startTime == null) return null
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            // Calendar.add on MONTH clamps the day to the target month's length, so day 31 moved
            // into a 30-day month becomes day 30, and the time of day is kept. Unparseable input
            // returns the current time with no month added.
            minCount.setTime(sf.parse(startTime))
            minCount.add(Calendar.MONTH, 1)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sf.format(minCount.time)
    }

    /**
     * 计算2个时间的时间（分钟）
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun getTimeDuration(stringTime: String, endTime: String): String {
        var timeDuration = ""
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var d1: Date? = null
        var d2: Date? = null
        // Parse errors go to the caller as ParseException.
        d1 = df.parse(stringTime)
        d2 = df.parse(endTime)
        var diff = d1!!.time - d2!!.time
        // This is the absolute difference in whole minutes, truncated, so argument order does not
        // matter. 125 minutes gives "2小时5分", 120 gives "2小时", 45 gives "45分", and less than a
        // minute gives an empty string.
        diff = Math.abs(diff) / (60 * 1000)         //分钟
        if (diff > 0) {
            val hours = diff / 60
            val minutes = diff % 60
            if (hours > 0) {
                timeDuration = hours.toString() + "小时"
            }
            if (minutes > 0) {
                timeDuration += minutes.toString() + "分"
            }
        }
        return timeDuration
    }

    /**
     * 计算两个时间的差值秒
     */
    @SuppressLint("SimpleDateFormat")
    fun getLongTimeDuration(stringTime: String, endTime: String): Long {
        // This counts the seconds from stringTime to endTime, truncated. It returns 0 when the end
        // is not later than the start, and also when either string fails to parse, because every
        // exception is swallowed.
        var timeDuration = 0L
        try{
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var d1: Date? = null
            var d2: Date? = null
            d1 = df.parse(stringTime)
            d2 = df.parse(endTime)
            Logger.d("duration time startTime=$stringTime  endTime= ${d2!!.time} ")
            if (d2!!.time > d1!!.time) {
                var diff = d2!!.time - d1!!.time
                diff  = Math.abs(diff) / 1000         //秒
                Logger.d("duration second= $diff ")
                timeDuration = diff
            }
        }catch (x: Exception){
            // 解析失败时返回0
        }

        return timeDuration
    }



    /**
     * 计算时间戳到指定时间的差值秒
     */
    @SuppressLint("SimpleDateFormat")
    fun getLongTimeDuration(stringTime: Long, endTime: String): Long {
        // This overload takes the start as epoch milliseconds, for example from
        // getCurrentLongTime. The same rules apply: the result is 0 unless endTime is later, and 0
        // on any failure. A start 1500 ms before endTime gives 1 second.
        var timeDuration = 0L
        try{
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var d2: Date? = null
            d2 = df.parse(endTime)
            Logger.d("duration time startTime=$stringTime  endTime= ${d2!!.time} ")
            if (d2!!.time > stringTime) {
                var diff = d2!!.time - stringTime
                diff  = Math.abs(diff) / 1000         //秒
                Logger.d("duration second= $diff ")
                timeDuration = diff
            }
        }catch (x: Exception){
            // 解析失败时返回0
        }

        return timeDuration
    }

    /**
     * 获取开机到现在秒的时间
     */
    fun getElapsedRealtime(): Long {
        // SystemClock.elapsedRealtime counts milliseconds since boot, including deep sleep, and is
        // not affected by wall-clock changes. Dividing by 1000 truncates to whole seconds.
        return SystemClock.elapsedRealtime()/1000
    }

    /**
     * 转换时分秒
     */
    fun convert(t: Long): String {
        // A second count is split into hours, minutes and seconds, and the hours do not wrap at
        // 24. Example: 3725 gives 1, 2 and 5, which formats as "01:02:05", and 360000 gives
        // "100:00:00".
        val seconds = (t % 60).toInt()
        val minutes = (t / 60 % 60).toInt()
        return pad((t / 3600).toInt()) + ":" + pad(minutes) + ":" + pad(seconds)
    }

    /**
     * 转换时分秒
     */
    fun pad(n: Int): String {
        // Only values below 10 get one leading zero, and values of 10 or more are returned as they
        // are.
        return if (n >= 10) n.toString() else "0$n"
    }

    /**
     * 计算时间与当前时间的时间差（绝对值）
     * 差值单位为min
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun getDifferenceTime(stringTime: String): Long {
        // This compares against the device clock at call time and returns an absolute, truncated
        // minute count, so 90 seconds in the past or in the future both give 1. ParseException
        // goes to the caller.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var d1: Date? = null
        var d2: Date? = null
        d1 = df.parse(stringTime)
        d2 = Date()
        var diff = d1!!.time - d2!!.time
        diff = Math.abs(diff) / (60 * 1000)         //分钟
        return diff
    }

    /**
     * 时间戳转字符串
     * 年月日时分秒
     */
    fun longTimeToString(timeTemp: Long): String {
        // Epoch milliseconds are formatted in the default time zone, and getTimeLong can parse the
        // result back.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timeTemp))
    }

    /**
     * 时间戳转字符串
     * 时分
     */
    fun getHHmmByLongTime(timeTemp: Long): String {
        // The result is a zero-padded 24-hour time for the instant, unlike the unpadded hour of
        // getHMSStr.
        return SimpleDateFormat("HH:mm").format(Date(timeTemp))
    }

    /**
     * 指定日期时间戳转字符串
     * 月日时分 不到年
     */
    fun longTimeToDateStr(timeTemp: Long): String {
        // This builds the same text as getCurrMDStr, but for the given epoch milliseconds instead
        // of now.
        val minCount = Calendar.getInstance()
        try {
            minCount.time = Date(timeTemp)
            val buffer = StringBuffer()
            buffer.append(minCount.get(Calendar.MONTH) + 1)
            buffer.append("月")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            buffer.append("日")
            buffer.append(minCount.get(Calendar.HOUR_OF_DAY))
            buffer.append("时")
            buffer.append(minCount.get(Calendar.MINUTE))
            buffer.append("分")
            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * 比较时间与当前时间的时间差
     * -true 时间在当前时间之后
     * -false 时间在当前时间之前
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun compareCurrentTime(stringTime: String): Boolean {
        // The result is true only when the time is strictly later than now, so an equal timestamp
        // gives false. ParseException goes to the caller.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var d1: Date? = null
        var d2: Date? = null
        d1 = df.parse(stringTime)
        d2 = Date()
        return d1!!.time > d2!!.time
    }

    /**
     * 指定时间在基准时间之后返回true
     * -true 晚于基准时间
     * -false 早于基准时间
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun isAfterBaseTime(baseTimeStr: String, stringTime: String): Boolean {
        // The base time comes first and the tested time second. The check uses >=, so a time equal
        // to the base counts as after.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var d1: Date? = null
        var d2: Date? = null
        d1 = df.parse(baseTimeStr)
        d2 = df.parse(stringTime)
        return d2!!.time >= d1!!.time
    }

    /**
     * 指定时间在区间时间之内
     * -true 区间内
     * -false 不在区间内
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun betweenCustomTime(startTimeStr: String, betweenTimeStr: String, endTimeStr: String): Boolean {
        // The arguments are start, candidate and end, but they are parsed in a different order.
        // Both bounds are inclusive, and if the start is after the end, no time qualifies.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var d1: Date? = null
        var d2: Date? = null
        var d3: Date? = null
        d1 = df.parse(startTimeStr)
        d2 = df.parse(endTimeStr)
        d3 = df.parse(betweenTimeStr)
        return d3!!.time <= d2!!.time && d3!!.time >= d1!!.time
    }


    @SuppressLint("SimpleDateFormat")
    fun minsBetween(startTime: String, endTime: String): Int {
        // The result is a signed minute count from start to end, truncated toward zero, so an end
        // 90 seconds before the start gives -1. Any exception, including a parse failure, gives 0
        // after logging.
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar = Calendar.getInstance()
        try {
            calendar.time = sf.parse(startTime)
            val startTimeAdded = calendar.timeInMillis
            calendar.time = sf.parse(endTime)
            val minutesBetwee = (calendar.timeInMillis - startTimeAdded) / (1000 * 60)
            return minutesBetwee.toInt()
        } catch (e: Exception) {
            Logger.e("${e.message}")
            return 0
        }
    }

    /**
     * 获取排课时长格式化字串
     */
    fun getDurationStr(duration: Int): String {
        // The input is minutes. From 60 upward it shows hours rounded to one decimal and drops
        // ".0" when the rounded value equals the whole hours: 90 gives "1.5小时", 120 gives "2小时"
        // and 125 gives "2.1小时". Below 60 it shows minutes, e.g. 45 gives "45分钟".
        val buffer = StringBuffer()
        if (duration >= 60) {
            val hour = duration / 60
            val remain = String.format("%.1f", duration.toFloat() / 60.toFloat())
            if (remain == "${hour}.0") {
                buffer.append(hour)
                buffer.append("小时")
            } else {
                buffer.append(remain)
                buffer.append("小时")
            }
        } else {
            buffer.append(duration)
            buffer.append("分钟")
        }
        return buffer.toString()
    }


    /**
     * 秒转小时分钟
     */
    fun secondToString(seconds: Long): String {
        // The largest unit that fits is chosen: 45 gives "45秒", 125 gives "2分5秒" and 3725 gives
        // "1小时2分5秒". Numbers are unpadded and a zero middle unit is still printed, so 3605 gives
        // "1小时0分5秒".
        if (seconds < 60) {
            return "${seconds}秒"
        }
        var minutes = seconds / 60
        if (minutes < 60) {
            return "${minutes}分${seconds % 60}秒"
        }
        var hours = minutes / 60
        return "${hours}小时${minutes % 60}分${(seconds % 60) % 60}秒"
    }

    /**
     * 获取年月日.分隔小数点
     */
    @SuppressLint("SimpleDateFormat")
    fun getYMDdotStr(formalStr: String?): String{
        // Null or empty input gives an empty string instead of null.
        if(formalStr.isNullOrEmpty()) return ""

        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val minCount = Calendar.getInstance()
        try {
            minCount.setTime(sf.parse(formalStr))
            val buffer = StringBuffer()
            // Year, month and day are joined by dots with no padding, so month and day may be one
            // or two digits, and the month is shifted up from Calendar's zero-based value.
            buffer.append(minCount.get(Calendar.YEAR))
            buffer.append(".")
            buffer.append((minCount.get(Calendar.MONTH) + 1))
            buffer.append(".")
            buffer.append(minCount.get(Calendar.DAY_OF_MONTH))
            return buffer.toString()
        } catch (ex: ParseException) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * 获取月日 分隔/
     */
    @SuppressLint("SimpleDateFormat")
    fun getMDSlashStr(formalStr: String?): String{

        // Strings shorter than 10 characters cannot hold a yyyy-MM-dd date and are rejected early.
        if(formalStr.isNullOrEmpty() || formalStr.length < 10) return ""

        // The dotted yyyy.M.d becomes yyyy/M/d, and substring(5) then drops the four-digit year
        // and its separator, leaving M/d. The length check below catches the empty string returned
        // when parsing fails.
        val slashStr = getYMDdotStr(formalStr).replace(".", "/")
        // 解析失败时getYMDdotStr返回空串
        if (slashStr.length < 5) return ""
        return slashStr.substring(5);
    }


    /**
     * 默认根据long转换date str
     */
    fun getDateStr(timeInt: Long): String{
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the output
        // matches longTimeToString.
        return   sf.format(timeInt)
    }

    fun formatTime(seconds: Int): String{
        // The result is MM:SS and the minutes are not capped at 59, so 3725 gives "62:05", whereas
        // getMMSSBySecond discards whole hours.
        val minuteCount = seconds / 60
        val secondCount = seconds % 60

        val sb = StringBuffer()
        if (minuteCount < 10) {
            sb.append("0"+minuteCount)
        } else {
            sb.append(minuteCount)
        }
        sb.append(":")
        if (secondCount < 10) {
            sb.append("0"+secondCount)
        } else {
            sb.append(secondCount)
        }
        return sb.toString()
    }



    /**
     * String -> long
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun getTimeLong(originTime: String): Long{
        // This is the inverse of longTimeToString in the default time zone, and ParseException
        // goes to the caller.
        val sf = SimpleDateFormat ("yyyy-MM-dd HH:mm:ss")
        var d : Date? = null
        d = sf.parse(originTime)
        return d!!.time
    }

    /**
     * 一周星期数字转阿拉伯数字
     */
    private fun getWeekDayNumberStr(weekNum: Int): Int{
        // This maps Calendar.DAY_OF_WEEK (Sunday=1…Saturday=7) to Monday=1…Sunday=7: Sunday
        // becomes 7 and every other day moves down by one. Values outside 1 to 7 fall back to 1.
        return when(weekNum) {
            1-> 7
            2-> 1
            3-> 2
            4-> 3
            5-> 4
            6-> 5
            7-> 6
            else-> 1
        }
    }


    /**
     * 一周星期数字转星期字符串
     */
    fun getWeekDayStr(weekNum: Int): String{
        // This expects Calendar's Sunday=1 numbering, as returned by getWeekDayInt, and any other
        // value gives an empty string.
        return when(weekNum) {
            1-> "星期日"
            2-> "星期一"
            3-> "星期二"
            4-> "星期三"
            5-> "星期四"
            6-> "星期五"
            7-> "星期六"
            else-> ""
        }
    }

    /**
     * 一周星期数字转星期字符串
     */
    fun getShortWeekDayStr(weekNum: Int): String{
        // This short-name form uses the same Sunday=1 numbering and the same empty-string
        // fallback.
        return when(weekNum) {
            1-> "周日"
            2-> "周一"
            3-> "周二"
            4-> "周三"
            5-> "周四"
            6-> "周五"
            7-> "周六"
            else-> ""
        }
    }

    /**
     * 一周星期数字转星期字符串
     */
    fun getWeekDayStrByNumber(weekNum: Int): String{
        // This expects the Monday=1…Sunday=7 numbering from getWeekNumberByTime, not Calendar's,
        // so a raw DAY_OF_WEEK value gives the wrong day.
        return when(weekNum) {
            1-> "一"
            2-> "二"
            3-> "三"
            4-> "四"
            5-> "五"
            6-> "六"
            7-> "日"
            else-> ""
        }
    }
}
