/*
 * Builds form-field maps for course, schedule, lecturer and bystander requests and declares the
 * Retrofit calls that post them. Each companion helper starts from the map given by
 * StudentBaseApi.createBaseParams, writes its own keys into it and returns it. The caller passes
 * that map to the matching suspend method, which sends every entry as a form-url-encoded field
 * through @FieldMap. Replies come back as an HttpEntity wrapped in a Retrofit Response, so callers
 * see the HTTP status before reading the payload.
 */
package com.dalvator.agencystudent.core.di.api

import com.dalvator.agencystudent.bean.CourseDetail
import com.dalvator.agencystudent.bean.CourseMaterialsAndQuestions
import com.dalvator.agencystudent.bean.OrderCourseDetail
import com.dalvator.agencystudent.bean.RTMPScheduleUpdateBean
import com.dalvator.agencystudent.bean.SCSnapShotDetailBean
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.bean.TeacherHomeBean
import com.dalvator.common.platform.http.HttpEntity
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CourseApi {

    companion object {
        private const val GET_SEARCH_COURSE_URL = "biz_hq/edu/v2/courses/getCourseSchedulesForStudent"
        private const val GET_SEARCH_TEACHER_URL = "biz_hq/edu/v2/user/getLecturerInfo"
        private const val GET_SNAP_SHOT_IMG = "biz_hq/edu/file/getCourseScreenshots"
        private const val GET_COURSE_DETAIL_NEW = "biz_hq/edu/courses/getCourseScheduleDetailOutClassForStudent"
        private const val GET_SCHEDULE_RTMP_URL = "biz_hq/edu/courses/getScheduleUpStream"
        private const val GET_ADD_BYSTANDER = "biz_hq/edu/v1/courses/participateInCourse"
        private const val GET_COURSE_DETAIL = "biz_hq/edu/v1/courses/getCourseDetail"
        private const val GET_COURSE_INFO = "biz_hq/edu/v1/courses/getCourseInfo"

        /**
         * Every params helper below starts here, so base fields reach every request; a key set
         * afterwards with the same name replaces the base value, and a key that is skipped keeps
         * it.
         */
        private fun createBaseParams():MutableMap<String, String>{
            return StudentBaseApi.createBaseParams()
        }

        private fun createBaseBuilder():MultipartBody.Builder{
            return StudentBaseApi.createBaseBuilder()
        }

        //课堂资料接口
        fun getCourseMaterialAndQuestionParams(courseScheduleID:String): Map<String, String> {
            // This helper and the three that follow build the same map, base fields plus
            // courseScheduleID; they differ only in which endpoint the caller sends it to.
            val map = createBaseParams()
            map["courseScheduleID"] = courseScheduleID
            return map
        }

        //获取截图
        fun createGetSnapShotImageParams(courseScheduleID:String): Map<String, String> {
            val map = createBaseParams()
            map["courseScheduleID"] = courseScheduleID
            return map
        }

        //获取课程详情
        fun createCourseDetailNewParams(courseScheduleID:String): Map<String, String> {
            val map = createBaseParams()
            map["courseScheduleID"] = courseScheduleID
            return map
        }

        //获取课堂详情
        fun createGetCourseInfoParams(courseScheduleID:String): Map<String, String> {
            val map = createBaseParams()
            map["courseScheduleID"] = courseScheduleID
            return map
        }

        //老-获取课程详情
        fun getCourseDetailParams(courseID:String,courseScheduleID:String): Map<String, String> {
            // Unlike the single-ID helpers, this one sends both IDs, and seriesCourseSchedules is
            // "1" on every call.
            val map = createBaseParams()
            map["courseID"] = courseID
            map["courseScheduleID"] = courseScheduleID
            map["seriesCourseSchedules"] = "1"
            return map
        }

        //获取RTMP推流地址
        fun createGetScheduleRtmpUrlBean(scheduleID:String): Map<String, String> {
            val map = createBaseParams()
            // The scheduleID argument is sent under the key "password"; no schedule-ID key is
            // added, so the server sees the value only under that name.
            map["password"] = scheduleID
            return map
        }

        //添加旁观人
        fun createAddBystanderParams(courseScheduleID:String,studentID:String,bystander:String): Map<String, String> {
            val map = createBaseParams()
            map["courseScheduleID"] = courseScheduleID
            map["studentID"] = studentID
            map["bystander"] = bystander
            return map
        }

        //搜索民师 通过讲师id 讲师手机号补齐
        fun createGetTeacherSearch(teacherId:String,mobile:String,page:String = "1", pageSize:String = "20",isRequestSchedulesInfo:Int = 1): Map<String, String> {
            // teacherId and mobile are always added, even when empty, so a search by one of them
            // sends the other as an empty string; page and pageSize default to "1" and "20".
            val map = createBaseParams()
            map["lectureUserID"] = teacherId
            map["mobilePhone"] = mobile
            map["page"] = page
            map["pageSize"] = pageSize
            // The Int is sent as its decimal text: the default 1 becomes "1", and passing 0 sends
            // "0".
            map["courseSchedulesUnstarted"] = isRequestSchedulesInfo.toString()
            return map
        }

        //按天获取课程
        fun createGetScheduleCourseByDay(dateTimeStart: String ,dateTimeEnd:String,courseScheduleStatus:String): Map<String, String> {
            // Only the date bounds and status vary per call; the page size is fixed at 100 and no
            // page key is set here, unlike the search helper.
            val map = createBaseParams()
            map["pageSize"] = "100"
            map["periodStart"] = dateTimeStart
            map["periodEnd"] = dateTimeEnd
            map["courseScheduleStatus"] = courseScheduleStatus
            map["sortOrder"] = "0"
            return map
        }

        //按月获取课程
        fun createGetCourseByMonth(dateTimeStart: String ,dateTimeEnd:String): Map<String, String> {
            val map = createBaseParams()
            // Unlike the by-day helper, the status is fixed at "0" and fetchType "1" is added; the
            // other fixed keys match.
            map["courseScheduleStatus"] = "0"
            map["pageSize"] = "100"
            map["periodStart"] = dateTimeStart
            map["periodEnd"] = dateTimeEnd
            map["sortOrder"] = "0"
            map["fetchType"] = "1"
            return map
        }

        /**
         * An empty string means "not set" for courseScheduleID, courseScheduleStatus and
         * targetUserID: each is added only when non-empty. For example, ("", "2", "1", "0") sends
         * courseScheduleStatus "2", pageSize "20", page "1", sortOrder "0", fetchType "0" and
         * fetchAhead "1" on top of the base fields.
         */
        fun createGetCourseSearch(courseScheduleID:String ,courseScheduleStatus:String,page:String,sort:String,
                                  targetUserID:String = "",pageSize:String = "20", fetchAhead:String = "1"): Map<String, String> {
            val map = createBaseParams()
            // Skipping an empty value leaves any same-named base field in place instead of
            // overwriting it with an empty string.
            if (courseScheduleID.isNotEmpty()){
                map["courseScheduleID"] = courseScheduleID
            }
            if (courseScheduleStatus.isNotEmpty()){
                map["courseScheduleStatus"] = courseScheduleStatus
            }
            if (targetUserID.isNotEmpty()){
                map["targetUserID"] = targetUserID
            }
            map["pageSize"] = pageSize
            map["page"] = page
            map["sortOrder"] = sort
            // fetchType is "0" on every call here, while the month helper sends "1"; both maps go
            // to the same path.
            map["fetchType"] = "0"
            map["fetchAhead"] = fetchAhead
            return map
        }

    }

    //达人课搜索接口
    //biz_hq/edu/v2/courses/getCourseSchedulesForStudent
    @FormUrlEncoded
    @POST(GET_SEARCH_COURSE_URL)
    suspend fun createGetCourseSearch(@FieldMap map: Map<String, String>): Response<HttpEntity<List<ScheduleItemEntity>>>

    /**
     * This call and createGetCourseSearch share path and response type, so only the map decides
     * what comes back. Each call below takes one helper's map; getCourseMaterialAndQuestion uses
     * an inline path instead of a constant, and addBystander's payload is a plain String.
     */
    @FormUrlEncoded
    @POST(GET_SEARCH_COURSE_URL)
    suspend fun createGetScheduleByMonth(@FieldMap map: Map<String, String>): Response<HttpEntity<List<ScheduleItemEntity>>>

    //搜索明师接口
    //biz_hq/edu/v2/user/getLecturerInfo
    @FormUrlEncoded
    @POST(GET_SEARCH_TEACHER_URL)
    suspend fun createGetTeacherSearch(@FieldMap map: Map<String, String>): Response<HttpEntity<TeacherHomeBean>>

    //课堂截图
    //biz_hq/edu/file/getCourseScreenshots
    @FormUrlEncoded
    @POST(GET_SNAP_SHOT_IMG)
    suspend fun getSnapShotImage(@FieldMap map: Map<String, String>): Response<HttpEntity<SCSnapShotDetailBean>>

    //获取课程资料以及课课后作业
    ///biz_hq/edu/v1/materials/getStudentMaterials
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/getStudentMaterials")
    suspend fun getCourseMaterialAndQuestion(@FieldMap parameter: Map<String, String>): Response<HttpEntity<CourseMaterialsAndQuestions>>

    //获取课程详情
    //biz_hq/edu/courses/getCourseScheduleDetailOutClassForStudent
    @FormUrlEncoded
    @POST(GET_COURSE_DETAIL_NEW)
    suspend fun getCourseDetailNew(@FieldMap map: Map<String, String>): Response<HttpEntity<ScheduleItemEntity>>

    //获取课程详情
    @FormUrlEncoded
    @POST(GET_COURSE_DETAIL)
    suspend fun getOrderCourseDetail(@FieldMap parameter: Map<String, String>): Response<HttpEntity<OrderCourseDetail>>

    //老课堂-获取RTMP推流地址
    ///biz_hq/edu/courses/getScheduleUpStream
    @FormUrlEncoded
    @POST(GET_SCHEDULE_RTMP_URL)
    suspend fun getScheduleRtmpUrl(@FieldMap map: Map<String, String>): Response<HttpEntity<RTMPScheduleUpdateBean>>

    //添加旁观人
    //biz_hq/edu/v1/courses/participateInCourse
    @FormUrlEncoded
    @POST(GET_ADD_BYSTANDER)
    suspend fun addBystander(@FieldMap map: Map<String, String>): Response<HttpEntity<String>>

    //获取课堂详情
    //biz_hq/edu/v1/courses/getCourseInfo
    @FormUrlEncoded
    @POST(GET_COURSE_INFO)
    suspend fun getCourseInfo(@FieldMap map: Map<String, String>): Response<HttpEntity<CourseDetail>>

}
