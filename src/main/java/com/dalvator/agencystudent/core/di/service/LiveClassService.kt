/*
 * Wraps the live-class HTTP endpoints in suspend functions. Each method hands its arguments to a
 * builder called on LiveClassApi, passes the result to the matching endpoint, and returns
 * Retrofit's raw Response unchanged. The methods share no state beyond the lazily created API
 * proxy, and no call order among them is required. Because the return type is Response rather than
 * the body, HTTP error codes reach the caller as a Response to check, while transport failures
 * surface as exceptions from the suspend call.
 */
package com.dalvator.agencystudent.core.di.service

import com.dalvator.agencystudent.bean.CourseRTMPBean
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.bean.ParticipantsEntity
import com.dalvator.agencystudent.bean.PushConsumerRecordResult
import com.dalvator.agencystudent.bean.UpLoadLogEntity
import com.dalvator.agencystudent.bean.UploadHomeworkEntity
import com.dalvator.agencystudent.bean.WebCourseMessage
import com.dalvator.agencystudent.core.di.api.LiveClassApi
import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File

/**
 * Description: 直播上课请求 service
 */
class LiveClassService(
    private val retrofit: Retrofit
) {

    /**
     * The proxy is created from the injected Retrofit on first use, so constructing the service
     * does no reflection work. The default lazy delegate is synchronized, so concurrent first
     * calls still share one proxy.
     */
    private val api: LiveClassApi by lazy {
        retrofit.create(LiveClassApi::class.java)
    }
    /**
     * 获取直播课信息详情
     */
    suspend fun getLiveClassCourseDetail(courseScheduleID: String,
                                  forDetailed: Boolean,
                                  role: String?
    ): Response<HttpEntity<CourseScheduleDetailEntity>> {
        // forDetailed and role go to the builder as given; a null role is passed through rather
        // than replaced.
        val params = LiveClassApi.createGetCourseStateParams(courseScheduleID, forDetailed,role)
        return api.getLiveClassCourseDetail(params)
    }

    /**
     * 发送学生的直播状态
     */
    suspend fun pushUserLiveState(courseID: String,courseScheduleID:String,actionType:String,bystander:Int): Response<HttpEntity<String>> {
        val params = LiveClassApi.createUserLiveStateParams(courseID, courseScheduleID, actionType, bystander)
        return api.pushUserLiveState(params)
    }

    /**
     * 获取直播间RTMP&TCI信息
     */
    suspend fun requestRTMPDetailInfo(courseScheduleID: String,) : Response<HttpEntity<CourseRTMPBean>>{
        val params = LiveClassApi.createRequestRTMPDetailParams(courseScheduleID)
        return api.requestRTMPDetailInfo(params)
    }

    /**
     * 获取web直播间消息
     */
    suspend fun requestWebCoursePublicMsg(courseScheduleID: String, offset: Long) : Response<HttpEntity<List<WebCourseMessage>>>{
        // The caller supplies offset as a Long and must keep it between calls, because this
        // service holds no message cursor.
        val params = LiveClassApi.requestWebCoursePublicMsgParams(courseScheduleID, offset)
        return api.requestWebCoursePublicMsg(params)
    }

    /**
     * 上传课前&课后作业提交
     */
    suspend fun uploadLiveClassHomework(
        targetUserID: String, courseID: String,
        courseScheduleID: String, materialID: String,
        pageNum: String, image: File,
        homeworkID: String)
    : Response<HttpEntity<UploadHomeworkEntity>> {

        // All seven values, including the image File, go into a single builder result, which
        // becomes the upload request.
        val body = LiveClassApi.createUploadLiveClassHomeworkParams(targetUserID,courseID,courseScheduleID,materialID, pageNum, image, homeworkID)
        return api.uploadLiveClassHomework(body)
    }

    /**
     * 上传日志
     */
    suspend fun pushCourseScheduleStudentLog(course_log: File): Response<HttpEntity<UpLoadLogEntity>> {
        val body = LiveClassApi.createUpLoadLogParams(course_log)
        return api.pushCourseScheduleStudentLog(body)
    }

    /**
     * 课堂课件-课件详情
     */
    suspend fun getCourseMaterialDetail(courseMaterialID: String) : Response<HttpEntity<MaterialsEntity>> {
        val params = LiveClassApi.createGetMaterialDetailParams(courseMaterialID)
        return api.getCourseMaterialDetail(params)
    }

    /**
     * 获取用户信息
     */
    suspend fun getUserInfoDetailByUserId(courseScheduleID: String, studentID: String,) : Response<HttpEntity<ParticipantsEntity?>> {
        // The data type is nullable, so a successful response may still carry no participant, and
        // callers must handle that case.
        val params = LiveClassApi.createUserInfoDetailParams(courseScheduleID, studentID)
        return api.getUserInfoDetailByUserId(params)
    }

    /**
     * 上传直播课时长记录
     */
    suspend fun pushLiveClassOnlineInterval(courseScheduleID: String, data: List<String>,onLeave: Boolean = false,)
    : Response<HttpEntity<PushConsumerRecordResult?>> {
        // onLeave defaults to false, so ordinary interval pushes need not pass it. The result data
        // is nullable, as in the user-info lookup.
        val params = LiveClassApi.createPushLiveStateParams(courseScheduleID, data, onLeave);
        return api.pushLiveClassOnlineInterval(params)
    }


    /**
     * 发送web直播间信息
     */
    suspend fun requestSendWebCourseMsg(courseScheduleID: String,msg: String): Response<HttpEntity<Any>>{
        // The response data is typed as Any, so nothing about its shape is checked here.
        val params = LiveClassApi.createSendWebMsgParams(courseScheduleID, msg);
        return api.requestSendWebCourseMsg(params)
    }
}
