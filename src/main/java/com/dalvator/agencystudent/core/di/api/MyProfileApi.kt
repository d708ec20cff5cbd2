/*
 * Builds request parameters and declares Retrofit calls for the user's own profile: editing
 * profile fields and picture, submitting reports with image URLs, checking for new dialogue
 * messages, and listing, linking and unlinking associated accounts. Each builder starts from
 * StudentBaseApi's base map or multipart builder, adds its fields and is passed to the matching
 * suspend method. Form calls send url-encoded fields, and multipart calls send the built body
 * unchanged.
 */
package com.dalvator.agencystudent.core.di.api

import com.dalvator.agencystudent.bean.AssociationUserBean
import com.dalvator.agencystudent.bean.UpLoadIconEntity
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import java.io.File
import kotlin.Pair
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MyProfileApi {

    companion object {

        /**
         * These paths are public constants, unlike UPDATE_PROFILE, so other code can refer to them
         * directly.
         */
        const val SUBMIT_COMPLAINTS_URL = "biz_hq/edu/user/createUserReport"
        const val HAS_NEW_DIALOGUE_MESSAGE = "biz_hq/edu/v1/message/hasNewDialogueMessage"

        const val ASSOCIATION_USER_GET = "biz_hq/edu/user/getUserLinkedAccount"
        const val ASSOCIATION_USER_CREATE = "biz_hq/edu/user/createUserLinkedAccount"

        const val ASSOCIATION_USER_DELETE = "biz_hq/edu/user/deleteUserLinkedAccount"

        private const val UPDATE_PROFILE = "biz_hq/edu/user/updateProfile"

        private fun createBaseParams(): MutableMap<String, String> {
            return StudentBaseApi.createBaseParams()
        }

        private fun createBaseBuilder(): MultipartBody.Builder {
            return StudentBaseApi.createBaseBuilder()
        }

        /**
         * Adds no call-specific fields; the request carries only what the base map holds.
         */
        fun createHasNewMessageParams(): Map<String, String> {
            return createBaseParams()
        }

        fun createGetAssociationUserParams(
            userType: String?
        ): Map<String, String> {
            return createBaseParams().apply {
                userType?.let {
                    put("userType", it)
                }
            }
        }

        fun createAssociateUserParams(
            phone: String,
            verificationCode: String,
            userType: String
        ): Map<String, String> {
            // All three fields are required and are put after the base fields, so each one
            // overrides any base entry with the same key.
            return createBaseParams().apply {
                put("mobilePhone", phone)
                put("verificationCode", verificationCode)
                put("userType", userType)
            }
        }

        fun createUntiedAssociationUserParams(
            userLinkedAccount: String,
            userType: String
        ): Map<String, String> {
            return createBaseParams().apply {
                put("userLinkedAccount", userLinkedAccount)
                put("userType", userType)
            }
        }


        //更新用户信息的参数转化
        fun getUpdateUserInfoParams(p: Pair<String, String>): Map<String, String> {
            // Sets one field per call: the pair's first value becomes the key and its second the
            // value. Pair("k", "v") yields the base fields plus k=v, and a key equal to a base
            // field replaces that field.
            return createBaseParams().apply {
                put(p.first, p.second)
            }
        }

        fun createUserIconParams(
            file: File
        ): MultipartBody {
            val mediaType = "image/jpeg".toMediaType()
            // The part name and the filename are both fixed to profile_image whatever the file's
            // real name is, and the file is sent as image/jpeg.
            return createBaseBuilder().apply {
                setType(MultipartBody.FORM)
                addFormDataPart(
                    "profile_image",
                    "profile_image",
                    RequestBody.create(mediaType, file)
                )
            }.build()
        }

        fun getSubmitComplaintsParams(
            content: String,
            reportImagesURL: List<String>
        ): MultipartBody {
            return createBaseBuilder().apply {
                addFormDataPart(
                    "content",
                    content
                )

                // Empty strings are skipped, and each remaining URL becomes its own part under the
                // repeated name reportImagesURL[], in list order. For ["a", "", "b"] two parts are
                // added, and an empty list leaves only the content part.
                reportImagesURL.forEach {
                    if (it.isNotEmpty()) {
                        addFormDataPart(
                            "reportImagesURL[]",
                            it
                        )
                    }
                }

                setType(MultipartBody.FORM)
            }.build()
        }
    }

    @FormUrlEncoded
    @POST(UPDATE_PROFILE)
    suspend fun updateProfile(@FieldMap parameter: Map<String, String>): Response<HttpEntity<NoData>>


    /**
     * Shares UPDATE_PROFILE with updateProfile. The form version sends text fields, while this one
     * sends a multipart body from createUserIconParams and parses an UpLoadIconEntity.
     */
    @POST(UPDATE_PROFILE)
    suspend fun updateProfileImage(@Body multipartBody: MultipartBody): Response<HttpEntity<UpLoadIconEntity>>


    @POST(SUBMIT_COMPLAINTS_URL)
    suspend fun submitComplaints(@Body params: MultipartBody): Response<HttpEntity<String>>


    /**
     * The response payload is parsed as an Int.
     */
    @FormUrlEncoded
    @POST(HAS_NEW_DIALOGUE_MESSAGE)
    suspend fun getHasNewMessage(@FieldMap map: Map<String, String>): Response<HttpEntity<Int>>


    @FormUrlEncoded
    @POST(ASSOCIATION_USER_GET)
    suspend fun getAssociationUserList(@FieldMap map: Map<String, String>): Response<HttpEntity<List<AssociationUserBean>>>

    @FormUrlEncoded
    @POST(ASSOCIATION_USER_CREATE)
    suspend fun associateUser(@FieldMap map: Map<String, String>): Response<HttpEntity<String>>


    @FormUrlEncoded
    @POST(ASSOCIATION_USER_DELETE)
    suspend fun untiedAssociationUser(@FieldMap map: Map<String, String>): Response<HttpEntity<String>>


}
