package com.dalvator.agencystudent.features.liveclass.data

/**
 * 白板状态包
 */
data class CLiveClassDrawStatusReport(
        var mLevel: Int = 0,
        var mNoticeString: String = "",//自定义提示
        var mCurPageNum: Int = 0//当前显示页数
)
