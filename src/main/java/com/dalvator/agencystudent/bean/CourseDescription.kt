package com.dalvator.agencystudent.bean

/**
 * 课程简介 实体
 */

data class CourseDescription(
    var contents : String?
)
