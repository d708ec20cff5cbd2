/*
 * Wraps a nullable list of SchoolRequestEntity items in the schoolSearch property.
 */
package com.dalvator.agencystudent.bean

data class SchoolRequestListEntity(
    var schoolSearch: List<SchoolRequestEntity>?
)
