/*
 * Builds a schedule item's title with each tag's text in front of the course content, and styles
 * each tag as a small coloured badge. Tag texts are joined with single spaces and the content is
 * appended after them. Then each tag's first match in the joined text gets a 10dp size span and a
 * background span, coloured from the tag or from a fixed default.
 */
package com.dalvator.agencystudent.core.base

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan

import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.bean.request.CourseTitleTagBean
import com.dalvator.common.font.MyFontBackGroundSpan
import com.dalvator.common.utils.ColorUtils

fun ScheduleItemEntity.getDetailTitleStr(): SpannableString {

    // With a null or empty tag list, the content comes back with no styling.
    if (taglist == null || taglist!!.isEmpty()) {
        return SpannableString(course_content)
    }
    val buffer = StringBuffer()
    for (bean in taglist!!) {
        buffer.append(bean.text).append(" ")
    }
    buffer.append(course_content)
    val string = SpannableString(buffer)
    for (bean in taglist!!) {
        if (bean.text != null && bean.text!!.isNotEmpty()) {
            // indexOf finds only the first match, so duplicate tags style the same range: with
            // tags "A" and "A" over "A A math", the second "A" stays plain.
            val indexOf = buffer.indexOf(bean.text!!)
            if (indexOf >= 0) {
                string.setSpan(
                    AbsoluteSizeSpan(10, true),
                    indexOf,
                    indexOf + bean.text!!.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                val colorStr = if (bean.colour != null) bean.colour!!.substring(bean.colour!!.length - 2) else null
                val span = MyFontBackGroundSpan(
                    StudentApplication.application,
                    bgColorInt = ColorUtils.parseFromServer(bean.colour ?: "#0FBC84")
                )
                string.setSpan(
                    span,
                    indexOf,
                    indexOf + bean.text!!.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
    }
   return string
}
