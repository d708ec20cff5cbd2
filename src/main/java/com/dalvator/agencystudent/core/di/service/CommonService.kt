/*
 * Uploads a local file through CommonApi. Each method asks CommonApi's companion to build the
 * request for an image or a video, then posts it with the same uploadFile call. The Retrofit proxy
 * is created lazily on the first upload and reused afterwards.
 */
package com.dalvator.agencystudent.core.di.service

import com.dalvator.agencystudent.bean.UploadImgResult
import com.dalvator.agencystudent.core.di.api.CommonApi
import com.dalvator.common.platform.http.HttpEntity

import java.io.File

import retrofit2.Response
import retrofit2.Retrofit

/**
 * 通用
 */
class CommonService(private val retrofit: Retrofit) {
    private val mApi: CommonApi by lazy {
        retrofit.create(CommonApi::class.java)
    }

    suspend fun uploadImageFile(binaryFile: File): Response<HttpEntity<UploadImgResult>> {
        val uploadImageParams = CommonApi.getUploadImageParams(binaryFile)
        return mApi.uploadFile(uploadImageParams)
    }

    suspend fun uploadViewFile(binaryFile: File): Response<HttpEntity<UploadImgResult>> {
        val uploadVideoParams = CommonApi.getUploadVideoParams(binaryFile)
        return mApi.uploadFile(uploadVideoParams)
    }
}
