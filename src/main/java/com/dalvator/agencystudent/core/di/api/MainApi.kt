/*
 * Builds parameters for two account-level calls and declares them: uploading a zipped client log
 * and listing linked accounts. The companion starts each request from StudentBaseApi's base map or
 * multipart builder. Callers pass the result straight to the matching suspend method.
 */
package com.dalvator.agencystudent.core.di.api

import com.dalvator.agencystudent.bean.AssociationUserBean
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.platform.http.HttpEntity
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface MainApi {

    companion object {

        private fun createBaseParams(): MutableMap<String, String> {
            return StudentBaseApi.createBaseParams()
        }

        private fun createBaseBuilder(): MultipartBody.Builder {
            return StudentBaseApi.createBaseBuilder()
        }
        fun createGetAssociationUserParams(
            userType: String?
        ): Map<String, String> {
            // userType is sent only when it is non-null; with null, the request carries just the
            // base fields.
            return createBaseParams().apply {
                userType?.let {
                    put("userType", it)
                }
            }
        }

        fun createEventLogParams(
            logZipFile: File
        ): MultipartBody {
            // The zip part is added only if the file exists, but userID and userToken are always
            // appended. Both are read from LoginManager at the moment this runs, so a body built
            // earlier keeps whatever values LoginManager held then.
            return createBaseBuilder().apply {
                if (logZipFile.exists()) {
                    addFormDataPart(
                        "logFile",
                        logZipFile.name,
                        logZipFile.asRequestBody("application/zip".toMediaType())
                    )
                }
                addFormDataPart("userID", LoginManager.uid)
                addFormDataPart("userToken", LoginManager.token)
                setType(MultipartBody.FORM)
            }.build()
        }

    }


    /**
     * Sends the same static ignoreBody: true header as the live class log upload.
     */
    @Headers(value = ["ignoreBody:true"])
    @POST("biz_hq/edu/file/uploadClientLog")
    suspend fun uploadEventLog(@Body multipartBody: MultipartBody): Response<HttpEntity<String>>

    /**
     * Posts to the same path as MyProfileApi.getAssociationUserList, with the same response type.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/getUserLinkedAccount")
    suspend fun getAssociationUserList(@FieldMap map: Map<String, String>): Response<HttpEntity<List<AssociationUserBean>>>

}
