/*
 * Integer states of an image upload: in progress, succeeded or failed.
 */
package com.dalvator.agencystudent.bean

object SubmitImgToServiceStatus {
    const val STATUS_SUBMITING = 0
    const val STATUS_SUBMIT_SUCCESS = 1
    const val STATUS_SUBMIT_FAILURE = 2
}
