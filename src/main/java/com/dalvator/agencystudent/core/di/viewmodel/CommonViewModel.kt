/*
 * Uploads a local image or video file through CommonService and reports the outcome on two
 * LiveData fields for observers. The file is checked for existence first, and a missing file is
 * reported as a failure without any request. Both upload kinds share the same success and failure
 * fields, each tagged with the caller's original local path. Updates use postValue, so they can
 * come from any thread.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.UploadImgFailure
import com.dalvator.agencystudent.bean.UploadImgResult
import com.dalvator.agencystudent.core.di.service.CommonService
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import java.io.File

class CommonViewModel(private val mService: CommonService) : BaseViewModel() {

    /**
     * With postValue, several failures posted before the main thread runs may reach observers as
     * only the last one.
     */
    var mUploadImageFailure = MutableLiveData<UploadImgFailure>()
    /**
     * 上传文件成功
     */
    var mUploadImageSuccess = MutableLiveData<UploadImgResult>()

    val resetPasswordSuccess = MutableLiveData<Any>()

    fun uploadImage(localPath: String, isCompress: Boolean = true) {
        val cFile: File
        // With compression on, the file from lowCompress is uploaded, but results still carry the
        // original localPath.
        cFile = if (isCompress) {
            val compressImg = ImageCompressorUtil.lowCompress(
                localPath, StudentApplication.application as Context
            )
            File(compressImg)
        } else {
            File(localPath)
        }
        if (cFile.exists()) {
            httpRequest(
                request = {
                    mService.uploadImageFile(cFile)
                },
                onSuccess = { uploadImgResult: UploadImgResult?->
                    if (uploadImgResult != null) {
                        uploadImgResult.localUrl = localPath
                        handleUploadImageSuccess(uploadImgResult)
                    }
                },
                onFailure = { failure -> handleUploadImageFailure(failure, localPath) })
        } else {
            // Reported with BusinessError code 1000 instead of sending a request.
            handleUploadImageFailure(
                Failure.BusinessError(
                    1000, "文件不存在"
                ), localPath
            )
        }
    }

    fun uploadVideo(localPath: String, isCompress: Boolean = true) {
        val cFile = File(localPath)

        // Videos are sent as-is and reported on the image fields, so observers tell uploads apart
        // by localUrl.
        if (cFile.exists()) {
            httpRequest(
                request = {
                    mService.uploadViewFile(cFile)
                },
                onSuccess = { uploadImgResult: UploadImgResult?->
                    if (uploadImgResult != null) {
                        uploadImgResult.localUrl = localPath
                        handleUploadImageSuccess(uploadImgResult)
                    }
                },
                onFailure = { failure -> handleUploadImageFailure(failure, localPath) })
        } else {
            handleUploadImageFailure(
                Failure.BusinessError(
                    1000, "文件不存在"
                ), localPath
            )
        }
    }

    private fun handleUploadImageFailure(failure: Failure, fileurl: String) {
        Logger.d("********handleUploadImageSuccess file_url={$failure}")
        mUploadImageFailure.postValue(UploadImgFailure(failure, fileurl))
    }

    private fun handleUploadImageSuccess(uploadImgResult: UploadImgResult) {
        mUploadImageSuccess.postValue(uploadImgResult)
    }


}
