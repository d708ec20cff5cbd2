/*
 * Declares the user-account endpoints as suspending Retrofit form posts, and its companion builds
 * the field maps they take. A caller first calls a create...Params builder, which copies the
 * shared base fields and adds its own keys. The caller then passes that map to the matching
 * interface method. Each method posts the map form-url-encoded to a path relative to the Retrofit
 * base URL and returns the raw Response wrapping an HttpEntity of the typed body.
 */
package com.dalvator.agencystudent.core.di.api

import cn.renrezo.android.ktx.core.utils.ofInt

import com.dalvator.agencystudent.bean.AccountEntity
import com.dalvator.agencystudent.bean.GetVCodeEntity
import com.dalvator.agencystudent.bean.RemoteEntity
import com.dalvator.agencystudent.bean.TeacherHomeBean
import com.dalvator.agencystudent.bean.request.FeedListBean
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Every method returns Response rather than the bare body, so Retrofit hands back non-2xx replies
 * instead of throwing, and callers must check both the status and the HttpEntity themselves.
 */
interface UserApi {

    /**
     * loginByVCode and loginByToken share the VERIFY path, so the two calls differ only in their
     * field maps, for example loginMode "2" from createLoginByTokenParams.
     */
    @FormUrlEncoded
    @POST(VERIFY)
    suspend fun loginByVCode(@FieldMap params: MutableMap<String, String?>): Response<HttpEntity<AccountEntity>>

    @FormUrlEncoded
    @POST(VERIFY)
    suspend fun loginByToken(@FieldMap params: MutableMap<String, String?>): Response<HttpEntity<AccountEntity>>

    @FormUrlEncoded
    @POST(TEACHER_INFO)
    suspend fun getTeacherHomeInfo(@FieldMap params: MutableMap<String, String?>): Response<HttpEntity<TeacherHomeBean>>

    @FormUrlEncoded
    @POST(SEND_VCODE)
    suspend fun getVCode(@FieldMap params: MutableMap<String, String?>): Response<HttpEntity<GetVCodeEntity>>

    @FormUrlEncoded
    @POST(REMOTE_CONFIG)
    suspend fun getRemoteConfig(@FieldMap params: MutableMap<String, String?>): Response<HttpEntity<RemoteEntity>>

    @FormUrlEncoded
    @POST(REGISTERUSER)
    suspend fun registerUser(@FieldMap params: MutableMap<String, String?>): Response<HttpEntity<AccountEntity>>

    /**
     * This posts to the same path string as getVCode, so the two calls differ only in the fields
     * the caller puts in the map.
     */
    @FormUrlEncoded
    @POST(SEND_VERIFICATION_CODE_BY_RESET_PASSWORD)
    suspend fun getVCodeByRestPassword(@FieldMap parameter: MutableMap<String, String?>): Response<HttpEntity<GetVCodeEntity>>

    /**
     * The body type is Any, so the payload stays untyped and callers judge the result from the
     * Response and its HttpEntity wrapper.
     */
    @FormUrlEncoded
    @POST(REST_PASSWORD)
    suspend fun resetPassword(@FieldMap parameter: MutableMap<String, String?>): Response<HttpEntity<Any>>

    @FormUrlEncoded
    @POST(USER_FEEDS)
    suspend fun requestUserFeeds(@FieldMap params: MutableMap<String, String?>): Response<HttpEntity<FeedListBean>>

    /**
     * The reply is read as NoData, so the outcome comes from the Response and HttpEntity wrapper
     * rather than from a payload.
     */
    @FormUrlEncoded
    @POST(VERIFY_VCODE)
    suspend fun verifyVCode(@FieldMap params: MutableMap<String, String?>): Response<HttpEntity<NoData>>

    companion object {


        // The paths have no leading slash, so Retrofit resolves them against the base URL's own
        // path instead of its host root.
        private const val REMOTE_CONFIG = "biz_hq/edu/config/appRemoteConfig";
        private const val SEND_VCODE = "biz_hq/edu/user/sendVerificationCode"//获取验证码
        private const val VERIFY = "biz_hq/edu/user/loginCheck"//验证用户的登录是否正确
        private const val TEACHER_INFO = "biz_hq/edu/v2/user/getLecturerInfo"//获取教师用户信息
        // This holds the same string as SEND_VCODE, so both constants name one endpoint.
        private const val SEND_VERIFICATION_CODE_BY_RESET_PASSWORD =
            "biz_hq/edu/user/sendVerificationCode"//获取验证码，用来校验重置密码时候发送
        private const val REST_PASSWORD = "biz_hq/edu/user/resetPassword"//重置密码信息
        private const val USER_FEEDS = "biz_hq/edu/user/getUserFeeds"////首页个人主页/获取分享列表
        private const val REGISTERUSER = "biz_hq/edu/user/registerUser"//注册用户
        private const val VERIFY_VCODE = "biz_hq/edu/user/verifyCode"//是否校验过重置密码的验证码

        // toMutableMap returns a fresh map, so each builder can add keys without altering the base
        // parameters that StudentBaseApi supplies.
        private fun createBaseParams(): MutableMap<String, String?> {
            return StudentBaseApi.createBaseParams().toMutableMap()
        }

        private fun createBaseBuilder(): MultipartBody.Builder {
            return StudentBaseApi.createBaseBuilder()
        }

        // Only apptype is added to the base fields.
        fun createRemoteConfigParams(
            userID: String,
            apptype: String
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            params["apptype"] = apptype
            return params
        }

        fun createGetVCodeParams(phone: String): MutableMap<String, String?> {
            val params = createBaseParams()
            params["mobilePhone"] = phone
            return params
        }

        // Sets loginMode "2" and fromStudentPoint "1" and passes the token under "tokenPassed".
        // The nullable mobilePhone and loginForUserType are stored even when null.
        fun createLoginByTokenParams(
            userID: String,
            mobilePhone: String?,
            loginForUserType: String?,
            token: String
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            params["mobilePhone"] = mobilePhone
            params["loginMode"] = "2"
            params["fromStudentPoint"] = "1"
            params["userID"] = userID
            params["loginForUserType"] = loginForUserType
            params["tokenPassed"] = token
            return params
        }

        // Sets loginMode "3" and fixes loginForUserType at "1", so a caller cannot choose another
        // user type for password login.
        fun createLoginByPassword(
            mobilePhone: String,
            passwordStr: String
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            params["mobilePhone"] = mobilePhone
            params["loginMode"] = "3"
            params["fromStudentPoint"] = "1"
            params["passwordStr"] = passwordStr
            params["loginForUserType"] = "1"
            return params
        }

        // All five values are stored as given, nulls included, and the caller supplies loginMode
        // itself.
        fun createLoginParams(
            mobilePhone: String?,
            loginMode: String?,
            fromStudentPoint: String?,
            verificationCode: String?,
            loginForUserType: String?
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            params["mobilePhone"] = mobilePhone
            params["loginMode"] = loginMode
            params["fromStudentPoint"] = fromStudentPoint
            params["verificationCode"] = verificationCode
            params["loginForUserType"] = loginForUserType
            return params
        }

        // This uses the keys "phoneNumber" and "vCode", unlike the "mobilePhone" and
        // "verificationCode" keys the other builders use.
        fun createResetPassword(
            mobilePhone: String,
            vCode: String,
            password: String
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            params["phoneNumber"] = mobilePhone
            params["vCode"] = vCode
            params["password"] = password
            return params
        }

        fun createRequestTeacherHomeParams(
            userID: String? = null,
            mobilePhone: String? = null,
            isGetCourseInfo: Boolean? = null,
            isGetFeeds: Boolean? = null
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            // Only a non-null, non-empty id is sent, and it goes under the key "lectureUserID".
            if (!userID.isNullOrEmpty()) {
                params["lectureUserID"] = userID
            }
            if (!mobilePhone.isNullOrEmpty()) {
                params["mobilePhone"] = mobilePhone
            }
            // When the Boolean is null, the safe call yields null and toString() turns it into the
            // text "null", so both keys are always present.
            params["courseSchedulesUnstarted"] = isGetCourseInfo?.ofInt().toString()
            params["userFeeds"] = isGetFeeds?.ofInt().toString()
            return params
        }

        fun createRequestUserFeedsParams(
            targetUserID: String?,
            offset: Int? = null
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            // targetUserID is stored even when null, while offset is added only when given; for
            // example, offset 20 becomes "20".
            params["targetUserID"] = targetUserID
            offset?.let {
                params["offset"] = it.toString()
            }

            return params
        }

        // This overload of createGetVCodeParams also sends smsTemplate alongside mobilePhone.
        fun createGetVCodeParams(
            mobilePhone: String,
            smsTemplate: String
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            params["mobilePhone"] = mobilePhone
            params["smsTemplate"] = smsTemplate
            return params
        }

        // The code goes under "verificationCode" and the phone under "mobilePhone".
        fun createRegisterParams(
            vCode: String,
            phoneNumber: String,
            userType: String
        ): MutableMap<String, String?> {
            val params = createBaseParams()
            params["verificationCode"] = vCode
            params["mobilePhone"] = phoneNumber
            params["userType"] = userType
            return params
        }
        // Uses the same two keys as createRegisterParams for the phone and the code.
        fun createVerifyVCodeParams(phoneNumber: String,vCode: String)
                : MutableMap<String, String?> {
            val params = createBaseParams()
            params["mobilePhone"] = phoneNumber
            params["verificationCode"] = vCode

            return params
        }
    }

}
