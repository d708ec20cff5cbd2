/*
 * Builds request parameters and declares Retrofit calls for a live class: fetching schedule
 * details, participants, stream info, materials and chat messages, and pushing presence,
 * statistics, homework images and logs. Each companion builder starts from StudentBaseApi's base
 * map or multipart builder and adds its own fields. Callers build a map or body with a companion
 * function and pass it to the matching suspend method. Form calls send the map as url-encoded
 * fields, and multipart calls send the built body as it is. Each method returns Retrofit's
 * Response wrapping an HttpEntity, so HTTP error codes come back as a value rather than an
 * exception.
 */
package com.dalvator.agencystudent.core.di.api

import com.google.gson.Gson
import com.dalvator.agencystudent.bean.CourseRTMPBean
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.LiveCourseRequestEntity
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.bean.ParticipantsEntity
import com.dalvator.agencystudent.bean.PushConsumerRecordResult
import com.dalvator.agencystudent.bean.UpLoadLogEntity
import com.dalvator.agencystudent.bean.UploadHomeworkEntity
import com.dalvator.agencystudent.bean.UserInfoEntity
import com.dalvator.agencystudent.bean.WebCourseMessage
import com.dalvator.common.platform.http.HttpEntity
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface LiveClassApi {

    companion object {
        /**
         * Endpoint paths are private to the companion, so other code reaches these services only
         * through the interface methods below.
         */
        private const val GET_USER_INFO_DETAIL =
            "biz_hq/edu/courses/getCourseScheduleParticipant"
        private const val PUSH_USER_COURSE_SCHEDULE_EDUCATION =
            "biz_hq/edu/courses/pushUserCourseScheduleAction"
        private const val COURSE_SCHEDULE_DETAILS =
            "biz_hq/edu/v3/courses/getCourseScheduleDetailForStudent"
        private const val PUSH_COURSE_SCHEDULE_RECORD =
            "biz_hq/edu/courses/pushParticipantCourseScheduleBinaryRecord"

        private const val PUSH_COURSE_SCHEDULE_STUDENT_LOG =
            "biz_hq/edu/courses/pushCourseScheduleStudentLog"

        private const val USER_PROFILES =
            "biz_hq/edu/user/getUserProfiles"

        private const val GET_MATERIAL_DETAIL =
            "biz_hq/edu/v1/materials/getCourseMaterialDetail"
        private const val GET_SCHEDULE_LIVE_STREAM =
            "biz_hq/edu/courses/getScheduleLiveStream"
        private const val PUSH_LIVE_INTERVAL =
            "/biz_hq/edu/trade/pushLiveStatistics"

        private const val REQUEST_WEB_COURSE_MSG =
            "biz_hq/edu/courses/getScheduleMessages"

        private const val SEND_WEB_COURSE_MSG =
            "biz_hq/edu/courses/pubScheduleMessage"


        /**
         * Delegates to StudentBaseApi so every form request here starts with the same common
         * fields; a key put afterwards replaces a base entry of the same name.
         */
        private fun createBaseParams(): MutableMap<String,String>{
            return StudentBaseApi.createBaseParams()
        }

        /**
         * Same delegation for multipart bodies; parts added later are appended after whatever
         * parts the base builder already holds.
         */
        private fun createBaseBuilder(): MultipartBody.Builder {
            return StudentBaseApi.createBaseBuilder()
        }

        fun requestWebCoursePublicMsgParams(
            courseScheduleID: String,
            offset: Long
        ): Map<String, String> {
            // pageSize is fixed at 300, and offset is sent as decimal text, so an offset of 600L
            // becomes "600".
            return createBaseParams().apply {
                put("courseScheduleID", courseScheduleID)
                put("pageSize", "300")
                put("offset", offset.toString())
            }
        }

        fun createGetCourseStateParams(
            courseScheduleID: String,
            forDetailed: Boolean,
            role: String?
        )
                : Map<String,String>
        {
            // forDetailed true sends addreviated=0 and false sends addreviated=1. bystander is
            // added only when role is non-null, so a null role leaves the key out rather than
            // sending an empty value. Example: ("42", true, null) gives the base fields plus
            // addreviated=0 and courseScheduleID=42.
            return createBaseParams().apply {
                put("addreviated", if(forDetailed) "0" else "1")
                put("courseScheduleID", courseScheduleID)
                role?.let {
                    put("bystander", it)
                }
            }
        }

        fun createUserInfoDetailParams(
            courseScheduleID: String,
            studentID: String
        ): Map<String, String> {
            return createBaseParams().apply {
                put("courseScheduleID", courseScheduleID)
                put("studentID", studentID)
            }
        }

        fun createUserLiveStateParams(
            courseID: String,
            courseScheduleID: String,
            actionType: String,
            bystander: Int
        ): Map<String, String> {
            return createBaseParams().apply {
                put("courseID", courseID)
                put("courseScheduleID", courseScheduleID)
                put("actionType", actionType)
                // Unlike createGetCourseStateParams, bystander is always sent here, as the Int's
                // decimal text; for example, 1 becomes "1".
                put("bystander", bystander.toString())
            }
        }

        fun createRequestRTMPDetailParams(courseScheduleID: String): Map<String, String> {
            return createBaseParams().apply {
                put("courseScheduleID", courseScheduleID)
            }
        }

        fun createSendWebMsgParams(
            courseScheduleID: String,
            msg: String
        ): Map<String, String> {
            return createBaseParams().apply {
                put("courseScheduleID", courseScheduleID)
                put("body", msg)
            }
        }

        fun createGradeClassParams(
            courseScheduleID: String,
            actionType: String,
            feedbackStr: String
        ): Map<String, String> {
            return createBaseParams().apply {
                put("courseScheduleID", courseScheduleID)
                put("actionType", actionType)
                put("feedbackStr", feedbackStr)
            }
        }

        fun createUpLoadLogParams(
            course_log: File
        ): MultipartBody {
            // If the log file does not exist, no file part is added and the body carries only the
            // base parts. The file is read from disk when the request is written, so it must still
            // exist at send time.
            return createBaseBuilder().apply {
                if (course_log.exists()) {
                    addFormDataPart(
                        "course_log",
                        course_log.name,
                        course_log.asRequestBody(StudentBaseApi.IMG_MEDIA_TYPE)
                    )
                }
                // setType can come after the parts because the type is only applied when build()
                // runs.
                setType(MultipartBody.FORM)
            }.build()
        }

        fun createGetMaterialDetailParams(
            courseMaterialID: String
        ): Map<String, String> {
            return createBaseParams().apply {
                put("materialID", courseMaterialID)
            }
        }

        fun createUploadLiveClassHomeworkParams(
            targetUserID: String,
            courseID: String,
            courseScheduleID: String,
            materialID: String,
            pageNum: String,
            image: File,
            homeworkID: String
        ): MultipartBody {
            // Same existence guard as the log upload: a missing image yields a body with the six
            // text fields but no binary_file part.
            return createBaseBuilder().apply {
                if (image.exists()) {
                    addFormDataPart(
                        "binary_file",
                        image.name,
                        image.asRequestBody(StudentBaseApi.IMG_MEDIA_TYPE)
                    )
                }
                addFormDataPart("courseID", courseID)
                addFormDataPart("courseScheduleID", courseScheduleID)
                addFormDataPart("materialID", materialID)
                addFormDataPart("pageNum", pageNum)
                addFormDataPart("homeworkID", homeworkID)
                addFormDataPart("targetUserID", targetUserID)
                setType(MultipartBody.FORM)
            }.build()
        }

        fun createPushLiveStateParams(
            courseScheduleID: String,
            data: List<String>,
            onLeave: Boolean = false
        ): Map<String, String> {
            return createBaseParams().apply {
                put("courseScheduleID", courseScheduleID)
                // data is serialised by Gson into a JSON array string, so listOf("a", "b") becomes
                // ["a","b"]. onLeave defaults to false, which is sent as "0".
                put("data", Gson().toJson(data))
                put("onLeave", if (onLeave) "1" else "0")
            }
        }

    }


    /**
     * Each form method sends the map entries as url-encoded fields. Because the return type is
     * Response, a non-2xx status is returned rather than thrown, while I/O failures still throw
     * from the suspend call.
     */
    @FormUrlEncoded
    @POST(GET_USER_INFO_DETAIL)
    suspend fun getUserInfoDetailByUserId(@FieldMap params: Map<String, String>): Response<HttpEntity<ParticipantsEntity?>>


    @FormUrlEncoded
    @POST(PUSH_USER_COURSE_SCHEDULE_EDUCATION)
    suspend fun pushUserLiveState(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>


    @FormUrlEncoded
    @POST(COURSE_SCHEDULE_DETAILS)
    suspend fun getCourseScheduleDetails(@FieldMap params: Map<String, String>): Response<HttpEntity<List<LiveCourseRequestEntity>>>


    /**
     * Posts to the same path as getCourseScheduleDetails and differs only in how the body is
     * parsed: one CourseScheduleDetailEntity here versus a list of LiveCourseRequestEntity. The
     * params passed must therefore produce a response of the matching shape.
     */
    @FormUrlEncoded
    @POST(COURSE_SCHEDULE_DETAILS)
    suspend fun getLiveClassCourseDetail(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseScheduleDetailEntity>>


    /**
     * The multipart body goes out unchanged with its own multipart content type; build it with
     * createUploadLiveClassHomeworkParams.
     */
    @POST(PUSH_COURSE_SCHEDULE_RECORD)
    suspend fun uploadLiveClassHomework(@Body multipartBody: MultipartBody): Response<HttpEntity<UploadHomeworkEntity>>


    /**
     * Adds the static request header ignoreBody: true to this request; build the body with
     * createUpLoadLogParams.
     */
    @Headers(value = ["ignoreBody:true"])
    @POST(PUSH_COURSE_SCHEDULE_STUDENT_LOG)
    suspend fun pushCourseScheduleStudentLog(@Body multipartBody: MultipartBody): Response<HttpEntity<UpLoadLogEntity>>

    @FormUrlEncoded
    @POST(USER_PROFILES)
    suspend fun getUserProfiles(@FieldMap params: Map<String, String>): Response<HttpEntity<List<UserInfoEntity>>>

    @FormUrlEncoded
    @POST(GET_MATERIAL_DETAIL)
    suspend fun getCourseMaterialDetail(@FieldMap params: Map<String, String>): Response<HttpEntity<MaterialsEntity>>

    @FormUrlEncoded
    @POST(GET_SCHEDULE_LIVE_STREAM)
    suspend fun requestRTMPDetailInfo(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseRTMPBean>>

    @FormUrlEncoded
    @POST(PUSH_LIVE_INTERVAL)
    suspend fun pushLiveClassOnlineInterval(@FieldMap params: Map<String, String>): Response<HttpEntity<PushConsumerRecordResult?>>


    @FormUrlEncoded
    @POST(REQUEST_WEB_COURSE_MSG)
    suspend fun requestWebCoursePublicMsg(@FieldMap params: Map<String, String>): Response<HttpEntity<List<WebCourseMessage>>>

    @FormUrlEncoded
    @POST(SEND_WEB_COURSE_MSG)
    suspend fun requestSendWebCourseMsg(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>




}
