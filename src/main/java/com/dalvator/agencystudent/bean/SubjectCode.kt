package com.dalvator.agencystudent.bean

/**
 * Subject codes are strings, so compare them as text, not as numbers.
 */
object SubjectCode {

    const val SUBJECT_MATH = "1" //科目代码 数学
    const val SUBJECT_PHYSICS = "2" //科目代码 物理
    const val SUBJECT_CHEMISTRY = "3" //科目代码 化学
    const val SUBJECT_CHINESE = "4" //科目代码 语文
    const val SUBJECT_ENGLISH = "5" //科目代码 英语
    const val SUBJECT_SCIENCE = "6" //科目代码 科学
    const val SUBJECT_MUSIC = "7" //科目代码 音乐
    const val SUBJECT_DRAWING = "8" //科目代码 美术
    const val SUBJECT_POLITICS = "9" //科目代码 思想政治


}
