/*
 * Carries the single file field of a log upload.
 */
package com.dalvator.agencystudent.bean

data class UpLoadLogEntity(
    var file: String
)
