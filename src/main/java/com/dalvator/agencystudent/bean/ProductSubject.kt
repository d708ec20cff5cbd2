/*
 * Product subject codes, kept as strings rather than numbers.
 */
package com.dalvator.agencystudent.bean

/**
 * @函数功能描述 产品科目
 */
object ProductSubject {

    /**
     * 数学
     */
    const val SUBJECT_MATH = "1"

    const val SUBJECT_ALL="0"
}
