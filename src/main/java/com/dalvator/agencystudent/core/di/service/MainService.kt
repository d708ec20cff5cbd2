/*
 * Exposes two main-page requests, uploading a zipped event log and fetching associated users by
 * type. Each builds its parameters with a MainApi builder and calls the lazily created MainApi
 * proxy.
 */
package com.dalvator.agencystudent.core.di.service

import com.dalvator.agencystudent.bean.AssociationUserBean
import com.dalvator.agencystudent.core.di.api.MainApi
import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File

/**
 * Description: 主页 Service
 */
class MainService(
    private val retrofit: Retrofit
) {
    /**
     * The proxy is built from the injected Retrofit on first access.
     */
    private val mainApi: MainApi by lazy {
        retrofit.create(MainApi::class.java)
    }


    /**
     * 上传事件日志
     */
    suspend fun pushLog(zipFile: File): Response<HttpEntity<String>> {
        val params = MainApi.createEventLogParams(zipFile)
        return mainApi.uploadEventLog(params)

    }

    /**
     * 获取主页代问信息
     */
    suspend fun getAssociationUserList(userType: String): Response<HttpEntity<List<AssociationUserBean>>> {
        val body = MainApi.createGetAssociationUserParams(userType)
        return mainApi.getAssociationUserList(body)
    }

}
