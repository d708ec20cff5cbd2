package com.dalvator.agencystudent.bean

/**
 * @函数功能描述 产品版本
 */
object ProductVersionCode {

    /**
     * 铂金版
     */
    const val VERSION_3 = "3"

    /**
     * 自适应版
     */
    const val VERSION_1 = "1"
}
