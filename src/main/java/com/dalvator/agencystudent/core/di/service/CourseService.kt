/*
 * Wraps CourseApi so callers pass plain ids and dates instead of request maps. Each suspending
 * method builds its parameters with a CourseApi companion helper and hands them straight to one
 * endpoint method. The Response comes back unchanged, and nothing is cached or checked here. The
 * only state is the Retrofit proxy, which is created on the first call and shared by every method.
 */
package com.dalvator.agencystudent.core.di.service

import com.dalvator.agencystudent.bean.CourseDetail
import com.dalvator.agencystudent.bean.CourseMaterialsAndQuestions
import com.dalvator.agencystudent.bean.OrderCourseDetail
import com.dalvator.agencystudent.bean.RTMPScheduleUpdateBean
import com.dalvator.agencystudent.bean.SCSnapShotDetailBean
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.bean.TeacherHomeBean
import com.dalvator.agencystudent.core.di.api.CourseApi
import com.dalvator.common.platform.http.HttpEntity

import retrofit2.Response
import retrofit2.Retrofit

/**
 * 课程
 */
class CourseService(private val retrofit: Retrofit) {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still create a single
     * proxy.
     */
    private val mApi: CourseApi by lazy {
        retrofit.create(CourseApi::class.java)
    }

    suspend fun getCourseMaterialAndQuestion(courseScheduleID:String)
            : Response<HttpEntity<CourseMaterialsAndQuestions>> {
        val params = CourseApi.getCourseMaterialAndQuestionParams(courseScheduleID)
        return mApi.getCourseMaterialAndQuestion(params)
    }
    suspend fun getSnapShotImage(courseScheduleID: String): Response<HttpEntity<SCSnapShotDetailBean>>  {
        val params = CourseApi.createGetSnapShotImageParams(courseScheduleID)
        return mApi.getSnapShotImage(params)
    }

    suspend fun getCourseDetailNew(courseScheduleID:String): Response<HttpEntity<ScheduleItemEntity>>  {
        val params = CourseApi.createCourseDetailNewParams(courseScheduleID)
        return mApi.getCourseDetailNew(params)
    }

    suspend fun getCourseInfo(courseScheduleID: String): Response<HttpEntity<CourseDetail>> {
        val params = CourseApi.createGetCourseInfoParams(courseScheduleID)
        return mApi.getCourseInfo(params)
    }

    /**
     * Both ids are passed on to the request helper.
     */
    suspend fun getOrderCourseDetail(courseId: String, courseScheduleID: String): Response<HttpEntity<OrderCourseDetail>>{
        val params = CourseApi.getCourseDetailParams(courseId,courseScheduleID)
        return mApi.getOrderCourseDetail(params)
    }

    /**
     * The reply body is typed as a plain String.
     */
    suspend fun addBystander(courseScheduleID: String,studentID: String,bystander: String): Response<HttpEntity<String>> {
        val params = CourseApi.createAddBystanderParams(courseScheduleID,studentID,bystander)
        return mApi.addBystander(params)
    }

    /**
     * targetUserID defaults to an empty string when the caller omits it.
     */
    suspend fun getScheduledCoursesList(courseScheduleID: String,
                                 courseScheduleStatus: String,
                                 page: String,
                                 sort: String,
                                 targetUserID: String = ""): Response<HttpEntity<List<ScheduleItemEntity>>>  {
        // The trailing "100" and "0" are fixed here, so callers cannot change them through this
        // method.
        val params = CourseApi.createGetCourseSearch(courseScheduleID,
                                                        courseScheduleStatus,page, sort, targetUserID,"100", "0")
        return mApi.createGetCourseSearch(params)
    }

    suspend fun getScheduleRtmpUrl(courseScheduleID:String):
            Response<HttpEntity<RTMPScheduleUpdateBean>> {
        val params = CourseApi.createGetScheduleRtmpUrlBean(courseScheduleID)
        return mApi.getScheduleRtmpUrl(params)
    }

    /**
     * The defaults request page "1" with 20 items and set isRequestSchedulesInfo to 1.
     */
    suspend fun getSearchTeacherList(teacherId: String,
                                     mobile: String,
                                     page: String = "1",
                                     pageSize: String = "20",
                                     isRequestSchedulesInfo: Int = 1
    ): Response<HttpEntity<TeacherHomeBean>> {
        val params = CourseApi.createGetTeacherSearch(teacherId,
                                                      mobile,
                                            page, pageSize, isRequestSchedulesInfo)
        return mApi.createGetTeacherSearch(params)
    }

    suspend fun getMonthCourseList(dateTimeStart: String, dateTimeEnd: String): Response<HttpEntity<List<ScheduleItemEntity>>> {
        val params = CourseApi.createGetCourseByMonth(dateTimeStart, dateTimeEnd)
        return mApi.createGetScheduleByMonth(params)
    }

    /**
     * Calls the same endpoint method as getMonthCourseList; the only difference is the params,
     * which add courseScheduleStatus to the date range.
     */
    suspend fun getScheduleCourseListByDay(dateTimeStart: String,
                                           dateTimeEnd: String,
                                           courseScheduleStatus: String): Response<HttpEntity<List<ScheduleItemEntity>>> {
        val params = CourseApi.createGetScheduleCourseByDay(dateTimeStart,dateTimeEnd, courseScheduleStatus)
        return mApi.createGetScheduleByMonth(params)
    }

}
