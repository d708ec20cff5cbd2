/*
 * Sends profile requests: nickname and grade edits, avatar upload, complaint submission, and
 * listing, binding and unbinding associated users. Each method builds parameters through a
 * MyProfileApi builder and calls the endpoint on a lazily created proxy. It returns Retrofit's
 * Response, so the caller must check for success.
 */
package com.dalvator.agencystudent.core.di.service

import com.dalvator.agencystudent.bean.AssociationUserBean
import com.dalvator.agencystudent.bean.UpLoadIconEntity
import com.dalvator.agencystudent.core.di.api.MyProfileApi
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File

class MyProfileServices(
    private val retrofit: Retrofit
) {
    private val userApi: MyProfileApi by lazy {
        retrofit.create(MyProfileApi::class.java)
    }

    /**
     * The nickname and grade updates share the same endpoint and parameter builder; only the pair
     * the caller passes differs.
     */
    suspend fun updateNickName(pair: Pair<String,String>) : Response<HttpEntity<NoData>> {
        return userApi.updateProfile(MyProfileApi.getUpdateUserInfoParams(pair))
    }

    /**
     * The File goes to a builder whose result is sent to a separate image endpoint, not the shared
     * profile endpoint.
     */
    suspend fun updateHeadIcon(file: File):Response<HttpEntity<UpLoadIconEntity>>{
        val body = MyProfileApi.createUserIconParams(file)
        return userApi.updateProfileImage(body)
    }

    suspend fun updateGradle(pair: Pair<String,String>) : Response<HttpEntity<NoData>> {
        return userApi.updateProfile(MyProfileApi.getUpdateUserInfoParams(pair))
    }

    /**
     * content and the imgs list of strings go into one request, unchanged.
     */
    suspend fun submitComplaints(content: String,imgs: List<String>) : Response<HttpEntity<String>> {
        val params = MyProfileApi.getSubmitComplaintsParams(content, imgs)
        return userApi.submitComplaints(params)
    }


    /**
     * 获取绑定的代问用户
     */
    suspend fun getAssociationUser(userType: String?):  Response<HttpEntity<List<AssociationUserBean>>> {
        // userType is nullable here, unlike in the main service's association lookup, and a null
        // value is forwarded to the builder.
        val params = MyProfileApi.createGetAssociationUserParams(userType)
        return userApi.getAssociationUserList(params)
    }

    /**
     * 代问关联用户
     */
    suspend fun associateUser(phone: String
                              ,verificationCode: String
                              ,userType: String) :  Response<HttpEntity<String>> {
        // Phone, code and user type are forwarded unchanged; no format check happens before the
        // request.
        val params = MyProfileApi.createAssociateUserParams( phone, verificationCode, userType)
        return userApi.associateUser(params)
    }

    /**
     * 删除绑定的用户
     */
   suspend fun untiedAssociationUser(userId: String,userType: String) :  Response<HttpEntity<String>> {
       val params = MyProfileApi.createUntiedAssociationUserParams(userId, userType)
       return userApi.untiedAssociationUser(params)
    }
}
