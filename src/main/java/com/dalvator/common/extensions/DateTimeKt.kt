/*
 * Joda-Time helpers that convert seconds, parse timestamps and format a span as hours and minutes.
 */
package com.dalvator.common.extensions

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.Interval
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

//秒时间戳换成分钟
val Long.seconds2Minutes: Long
    get() {
        val duration: Duration = Duration.standardSeconds(this)
        // Whole minutes, truncated: 150 seconds gives 2.
        return duration.standardMinutes
    }

val String.iso2Date: DateTime
    get() {
        val formatter: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
        // Throws IllegalArgumentException when the text doesn't match the pattern.
        return formatter.parseDateTime(this)
    }

fun DateTime.courseDuration(endTime: DateTime): String {
    // Interval throws if endTime is before this; the standard period splits out days, so 25 hours
    // 10 minutes yields "1小时 10分钟", and spans under a minute give an empty string.
    val period = Interval(this, endTime).toPeriod()
    val minutes = period.minutes
    val hours = period.hours
    val builder = StringBuilder()
    builder
        .apply {
            if (hours > 0) {
                append("${hours}小时 ")
            }
        }.apply {
            if (minutes > 0) {
                append("${minutes}分钟")
            }
        }
    return builder.toString()
}
