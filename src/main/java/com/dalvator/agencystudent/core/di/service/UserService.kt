/*
 * Wraps the user endpoints of UserApi as suspend calls. Each method builds its request parameters
 * with a UserApi companion factory and passes them to the matching Retrofit-generated method. The
 * UserApi implementation is created from the injected Retrofit on first use and then shared by all
 * calls. Every method returns the raw Retrofit Response with its HttpEntity body unchanged, so
 * checking the HTTP status and the entity's contents is left to the caller.
 */
package com.dalvator.agencystudent.core.di.service

import com.dalvator.agencystudent.bean.AccountEntity
import com.dalvator.agencystudent.bean.GetVCodeEntity
import com.dalvator.agencystudent.bean.RemoteEntity
import com.dalvator.agencystudent.bean.TeacherHomeBean
import com.dalvator.agencystudent.bean.request.FeedListBean
import com.dalvator.agencystudent.core.di.api.UserApi
import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.Retrofit

class UserService(
    private val retrofit: Retrofit
) {
    /**
     * Built once per UserService, on the first call that touches it. Kotlin's default lazy is
     * synchronized, so concurrent first calls still create only one proxy.
     */
    private val userApi: UserApi by lazy {
        retrofit.create(UserApi::class.java)
    }

    suspend fun getVCode(
        phone:String
    ):Response<HttpEntity<GetVCodeEntity>> {
        // Sends only the phone number; sendVCodeByRestPassword uses the same factory but also
        // passes an SMS template.
        val params = UserApi.createGetVCodeParams(phone)
        return userApi.getVCode(params)
    }

    suspend fun loginByVCode(
        mobilePhone: String?,
        loginMode: String?,
        fromStudentPoint: String?,
        verificationCode: String?,
        loginForUserType: String?
    ):Response<HttpEntity<AccountEntity>> {
        val params = UserApi.createLoginParams(mobilePhone, loginMode, fromStudentPoint, verificationCode, loginForUserType)
        return userApi.loginByVCode(params)
    }

    suspend fun loginByPassword(
        mobilePhone: String,
        passwordStr: String
    ): Response<HttpEntity<AccountEntity>> {
        // Password login goes through the same loginByVCode call as code login; only the
        // parameters built here differ.
        val params = UserApi.createLoginByPassword(mobilePhone, passwordStr)
        return userApi.loginByVCode(params)
    }

    suspend fun loginByToken(
        userID: String,
        mobilePhone: String?,
        loginForUserType: String?,
        token: String
    ): Response<HttpEntity<AccountEntity>> {
        val params = UserApi.createLoginByTokenParams(userID, mobilePhone, loginForUserType, token)
        return userApi.loginByToken(params)
    }

    suspend fun getRemoteConfig(
        userID: String,
        apptype:String
    ): Response<HttpEntity<RemoteEntity>> {
        val params = UserApi.createRemoteConfigParams(userID,apptype)
        return userApi.getRemoteConfig(params)
    }

    suspend fun registerUser(
        vCode: String,
        phoneNumber: String,
        userType: String
    ): Response<HttpEntity<AccountEntity>> {
        val params = UserApi.createRegisterParams(vCode,phoneNumber,userType)
        return userApi.registerUser(params)
    }

    suspend fun sendVCodeByRestPassword(
        mobilePhone: String,
        smsTemplate: String
    ): Response<HttpEntity<GetVCodeEntity>> {
        val params = UserApi.createGetVCodeParams(mobilePhone, smsTemplate)
        return userApi.getVCodeByRestPassword(params)
    }

    suspend fun resetPassword(
        mobilePhone: String,
        vCode:String,
        password:String,
    ): Response<HttpEntity<Any>> {
        val params = UserApi.createResetPassword(mobilePhone,vCode,password)
        return userApi.resetPassword(params)

    }

    /**
     * Every argument defaults to null and is passed as-is to the parameter factory, so callers can
     * name only the fields they need, e.g. getTeacherHomeInfo(userID = id, isGetFeeds = true).
     */
    suspend fun getTeacherHomeInfo(
        userID: String? = null,
        mobilePhone: String? = null,
        isGetCourseInfo: Boolean? = null,
        isGetFeeds: Boolean? = null
    ): Response<HttpEntity<TeacherHomeBean>> {
        val params = UserApi.createRequestTeacherHomeParams(userID, mobilePhone, isGetCourseInfo, isGetFeeds)
        return userApi.getTeacherHomeInfo(params)
    }

    suspend fun requestUserFeeds(
        targetUserID: String?,
        offset: Int? = null,
    ): Response<HttpEntity<FeedListBean>> {
        // offset defaults to null and is forwarded unchanged with targetUserID.
        val params = UserApi.createRequestUserFeedsParams(targetUserID, offset)
        return userApi.requestUserFeeds(params)
    }
}
