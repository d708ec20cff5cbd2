/*
 * String codes for homework, exam, preview and review kinds.
 */
package com.dalvator.agencystudent.bean

object UrlType {
    //  作业
    const val THE_HOME_WORK = "1"
    //  考试
    const val THE_EXAM = "2"
    //  预习
    const val THE_PREVIEW = "3"
    //  复习
    const val THE_REVIEW = "4"
}
