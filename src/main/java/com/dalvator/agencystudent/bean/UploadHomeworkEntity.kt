/*
 * Holds an uploaded homework file URL with its width and height.
 */
package com.dalvator.agencystudent.bean

data class UploadHomeworkEntity(var file_url: String, var width: String, var height: String) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    @Transient
    var homeworkID: String = ""
}
