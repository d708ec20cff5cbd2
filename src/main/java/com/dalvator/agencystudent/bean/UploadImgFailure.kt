/*
 * Pairs a nullable Failure with an optional, nullable localUrl string.
 */
package com.dalvator.agencystudent.bean

import com.dalvator.common.data.Failure

data class UploadImgFailure(
    var failure: Failure?,
    var localUrl: String? = null
)
