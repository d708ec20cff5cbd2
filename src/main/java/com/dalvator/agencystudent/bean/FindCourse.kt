/*
 * Holds the find_page_info list of FindCourseInfo entries as one object.
 */
package com.dalvator.agencystudent.bean

data class FindCourse(var find_page_info : List<FindCourseInfo>)
