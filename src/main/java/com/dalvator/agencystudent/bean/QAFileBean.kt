package com.dalvator.agencystudent.bean

/**
 * 支持QA页面的问题和回答统一解析
 * [type]:1:图片 2:文字
 * [file]:附件信息
 * [text]:文字内容
 */
data class QAFileBean constructor(
        val type: Int,
        val file: FileBaseBean?,
        val text: String?
)
