/*
 * Covers homework and question-box requests: listing and reading homework, submitting it,
 * uploading images, listing askable teachers and questions, and submitting or reading a question.
 * Each method except the image upload builds parameters through a StudyCenterApi builder before
 * calling the endpoint on a lazily created proxy. Submissions take files as a JSON string, not as
 * File objects; only uploadImage sends binary content.
 */
package com.dalvator.agencystudent.core.di.service

import com.dalvator.agencystudent.bean.QADetailBean
import com.dalvator.agencystudent.bean.QAListBean
import com.dalvator.agencystudent.bean.QATeacherListBean
import com.dalvator.agencystudent.bean.StudentHomeworkDetailBean
import com.dalvator.agencystudent.bean.UpLoadImageRequestEntity
import com.dalvator.agencystudent.bean.WorkBean
import com.dalvator.agencystudent.bean.WorkDetailBean
import com.dalvator.agencystudent.core.di.api.StudyCenterApi
import com.dalvator.common.platform.http.HttpEntity
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Description: 作业相关 Service
 */
class StudyCenterService(
    private val retrofit: Retrofit
) {
    private val studyCenterApi: StudyCenterApi by lazy {
        retrofit.create(StudyCenterApi::class.java)
    }

    /**
     * 获取作业列表
     */
    suspend fun getWorkList(page: Int, pageSize: Int): Response<HttpEntity<List<WorkBean>>> {
        // Paging here uses Int values, unlike the string page arguments in the payment service.
        val params = StudyCenterApi.createGetWorkListParams(page, pageSize)
        return studyCenterApi.getWorkList(params)
    }

    /**
     * 获取作业详情
     */
    suspend fun getWorkDetail(homeWorkId: String): Response<HttpEntity<WorkDetailBean>> {
        val params = StudyCenterApi.createGetWorkDetailParams(homeWorkId)
        return studyCenterApi.getWorkDetail(params)
    }

    /**
     * 提交作业
     */
    suspend fun submitHomework(homeWorkId: String, filesJson: String): Response<HttpEntity<String>> {
        // The builder receives filesJson first and homeWorkId second, the reverse of this method's
        // parameter order.
        val params = StudyCenterApi.createSubmitWorkParams(filesJson, homeWorkId)
        return studyCenterApi.submitWork(params)
    }

    /**
     * 上传图片
     */
    suspend fun uploadImage(body: MultipartBody): Response<HttpEntity<UpLoadImageRequestEntity>> {
        // The caller supplies a fully built multipart body, which is sent without a builder step.
        return studyCenterApi.uploadImage(body)
    }

    /**
     * 获取学生作业详情
     */
    suspend fun getStudentHomeworkDetail(homeWorkId: String): Response<HttpEntity<StudentHomeworkDetailBean>> {
        val params = StudyCenterApi.createGetStudentHomeworkDetailParams(homeWorkId)
        return studyCenterApi.getStudentHomeworkDetail(params)
    }

    /**
     * 学生端获取可提问老师列表
     */
    suspend fun getAskableLecturers(page: Int, pageNumber: Int): Response<HttpEntity<List<QATeacherListBean>>> {
        val params = StudyCenterApi.createAskableLecturersParams(page, pageNumber)
        return studyCenterApi.getAskableLecturers(params)
    }

    /**
     * 获取学生提问箱列表
     */
    suspend fun getQuestions(page: Int, pageNumber: Int): Response<HttpEntity<List<QAListBean>>> {
        // The first getQuestionList is the builder called on the type; the second, with the same
        // name, is the endpoint on the proxy.
        val params = StudyCenterApi.getQuestionList(page, pageNumber)
        return studyCenterApi.getQuestionList(params)
    }

    /**
     * 学生端提交提问
     */
    suspend fun submitQuestion(targetUserId: String, filesJson: String, title: String, content: String): Response<HttpEntity<Any>> {
        // title and content are forwarded with the target user id and the files JSON; no check for
        // empty strings is done here.
        val params = StudyCenterApi.createSubmitQuestionParams(targetUserId, filesJson, title, content)
        return studyCenterApi.submitQuestion(params)
    }

    /**
     * 获取学生端提问详情
     */
    suspend fun getQuestionDetails(qId: String): Response<HttpEntity<QADetailBean>> {
        val params = StudyCenterApi.createQuestionDetailsParams(qId)
        return studyCenterApi.getQuestionDetails(params)
    }
}
