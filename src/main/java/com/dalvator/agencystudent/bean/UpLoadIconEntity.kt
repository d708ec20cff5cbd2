package com.dalvator.agencystudent.bean

/**
 * 图标上传返回实体类
 */
data class UpLoadIconEntity(
    var image_file_addr :String
)
