/*
 * Builds multipart bodies for file uploads and declares the Retrofit call that posts one to the
 * upload path. Each helper takes the shared builder from StudentBaseApi, adds the file as part
 * "binaryFile" only if it exists on disk, sets FORM type and builds. Callers pass the result to
 * uploadFile.
 */
package com.dalvator.agencystudent.core.di.api

import com.dalvator.agencystudent.bean.UploadImgResult
import com.dalvator.common.platform.http.HttpEntity
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface CommonApi {

    companion object {
        private const val UPLOAD_IMAGE = "biz_hq/edu/file/uploadTempFile"

        private fun createBaseParams():MutableMap<String, String>{
            return StudentBaseApi.createBaseParams()
        }

        private fun createBaseBuilder():MultipartBody.Builder{
            return StudentBaseApi.createBaseBuilder()
        }

        //文件上传
        fun getUploadImageParams(binaryFile: File): MultipartBody {
            val builder = createBaseBuilder()
            if (binaryFile.exists()) {
                // ".jpg" is appended to the file's name, so "a.png" goes up as "a.png.jpg"; a
                // missing file leaves only the base builder's parts.
                builder.addFormDataPart("binaryFile", binaryFile.name+".jpg", binaryFile.asRequestBody("image/jpeg".toMediaType()))
            }
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        fun getUploadVideoParams(binaryFile: File): MultipartBody {
            val builder = createBaseBuilder()
            if (binaryFile.exists()) {
                // Here the name is sent unchanged and the content type is video/x-mpeg.
                builder.addFormDataPart("binaryFile", binaryFile.name, binaryFile.asRequestBody("video/x-mpeg".toMediaType()))
            }
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }


    }

    //文件上传
    //
    ///biz_hq/edu/file/uploadTempFile
    @POST(UPLOAD_IMAGE)
    suspend fun uploadFile(@Body params: MultipartBody): Response<HttpEntity<UploadImgResult>>





}
