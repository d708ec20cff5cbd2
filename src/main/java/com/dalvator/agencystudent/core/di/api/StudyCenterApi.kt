/*
 * Declares the suspend Retrofit calls for homework lists, homework details and submission,
 * lecturer questions, and image upload, with companion helpers that build their form maps. Each
 * helper starts from StudentBaseApi.createBaseParams, so every map carries userID, userToken and
 * agencyID before its own keys. A caller builds the map and hands it to the matching method, which
 * posts it form-encoded to the relative path in the companion constants. uploadImage instead takes
 * a finished MultipartBody as its whole request body.
 */
package com.dalvator.agencystudent.core.di.api

import com.dalvator.agencystudent.bean.QADetailBean
import com.dalvator.agencystudent.bean.QAListBean
import com.dalvator.agencystudent.bean.QATeacherListBean
import com.dalvator.agencystudent.bean.StudentHomeworkDetailBean
import com.dalvator.agencystudent.bean.UpLoadImageRequestEntity
import com.dalvator.agencystudent.bean.WorkBean
import com.dalvator.agencystudent.bean.WorkDetailBean
import com.dalvator.common.platform.http.HttpEntity
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface StudyCenterApi {

    @FormUrlEncoded
    @POST(GET_USER_WORK)
    suspend fun getStudentHomeworkDetail(@FieldMap parameter: Map<String, String>): Response<HttpEntity<StudentHomeworkDetailBean>>

    @FormUrlEncoded
    @POST(COMMIT_WORK)
    suspend fun submitWork(@FieldMap parameter: Map<String, String>): Response<HttpEntity<String>>

    @FormUrlEncoded
    @POST(GET_WORK_LIST)
    suspend fun getWorkList(@FieldMap parameter: Map<String, String>): Response<HttpEntity<List<WorkBean>>>

    @FormUrlEncoded
    @POST(GET_WORK_DETAIL)
    suspend fun getWorkDetail(@FieldMap parameter: Map<String, String>): Response<HttpEntity<WorkDetailBean>>

    @FormUrlEncoded
    @POST(GET_ASKABLE_LECTURERS)
    suspend fun getAskableLecturers(@FieldMap parameter: Map<String, String>): Response<HttpEntity<List<QATeacherListBean>>>

    @FormUrlEncoded
    @POST(GET_QUESTION_DETAILS)
    suspend fun getQuestionDetails(@FieldMap parameter: Map<String, String>): Response<HttpEntity<QADetailBean>>

    @FormUrlEncoded
    @POST(GET_QUESTION_LIST)
    suspend fun getQuestionList(@FieldMap parameter: Map<String, String>): Response<HttpEntity<List<QAListBean>>>

    @FormUrlEncoded
    @POST(SUBMIT_QUESTION)
    suspend fun submitQuestion(@FieldMap parameter: Map<String, String>): Response<HttpEntity<Any>>

    @POST(UPLOAD_IMAGE_FILE)
    suspend fun uploadImage(@Body multipartBody: MultipartBody): Response<HttpEntity<UpLoadImageRequestEntity>>

    companion object {

        // These are relative paths with no leading slash, resolved against the base URL like the
        // ones in PayOrderApi.
        private const val GET_WORK_LIST = "biz_hq/edu/homework/getUserHomeworkList"

        private const val GET_WORK_DETAIL = "biz_hq/edu/homework/getHomework"

        private const val UPLOAD_IMAGE_FILE = "biz_hq/edu/fileupload/uploadImageFile"

        private const val COMMIT_WORK = "biz_hq/edu/homework/submit"

        private const val GET_USER_WORK = "biz_hq/edu/homework/getUserHomework"

        private fun createBaseParams() = StudentBaseApi.createBaseParams()

        private fun createBaseBuilder() = StudentBaseApi.createBaseBuilder()

        private const val GET_ASKABLE_LECTURERS = "biz_hq/edu/question/getAskableLecturers"
        private const val GET_QUESTION_DETAILS = "biz_hq/edu/question/getUserAskedQuestion"
        private const val GET_QUESTION_LIST = "biz_hq/edu/question/getUserAskedQuestions"
        private const val SUBMIT_QUESTION = "biz_hq/edu/question/ask"
        private const val SEND_VERIFICATION_CODE_BY_RESET_PASSWORD = "biz_hq/edu/user/sendVerificationCode"
        private const val REST_PASSWORD = "biz_hq/edu/user/resetPassword"


        // The Int arguments are turned into decimal strings. For example, page 2 and pageSize 20
        // are sent as "2" and "20".
        fun createGetWorkListParams(page: Int, pageSize: Int): Map<String, String> {
            val parameter = createBaseParams()
            parameter["page"] = page.toString()
            parameter["pageSize"] = pageSize.toString()
            return parameter
        }

        fun createGetWorkDetailParams(homeworkID: String): Map<String, String> {
            val params = createBaseParams()
            params["homeworkID"] = homeworkID
            return params
        }

        // filesJson goes out unchanged as the single "files" field, so the caller must already
        // have serialized it. No escaping or checking is done here.
        fun createSubmitWorkParams(filesJson: String, homeworkID: String): Map<String, String> {
            val parameter = createBaseParams()
            parameter["files"] = filesJson
            parameter["homeworkID"] = homeworkID
            return parameter
        }

        fun createGetStudentHomeworkDetailParams(homeworkID: String): Map<String, String> {
            val params = createBaseParams()
            params["homeworkID"] = homeworkID
            return params
        }

        fun createAskableLecturersParams(page: Int, pageSize: Int): Map<String, String> {
            val parameter = createBaseParams()
            parameter["page"] = page.toString()
            parameter["pageSize"] = pageSize.toString()
            return parameter
        }

        // The key is lower-case "qid", unlike the "homeworkID" and "targetUserID" keys used
        // elsewhere.
        fun createQuestionDetailsParams(qId: String): Map<String, String> {
            val parameter = createBaseParams()
            parameter["qid"] = qId
            return parameter
        }


        // Overload resolution picks this version for two Int arguments and the next one for four
        // Strings.
        fun getQuestionList(page: Int, pageSize: Int): Map<String, String> {
            val parameter = createBaseParams()
            parameter["page"] = page.toString()
            parameter["pageSize"] = pageSize.toString()
            return parameter
        }

        // Builds the same four fields as createSubmitQuestionParams: targetUserID, files, title
        // and content.
        fun getQuestionList(targetUserId: String, filesJson: String,title:String,content:String): Map<String, String> {
            val parameter = createBaseParams()
            parameter["targetUserID"] = targetUserId
            parameter["files"] = filesJson
            parameter["title"] = title
            parameter["content"] = content
            return parameter
        }

        // title and content are sent as given, and filesJson must already be serialized text, as
        // in createSubmitWorkParams.
        fun createSubmitQuestionParams(targetUserId: String, filesJson: String,title:String,content:String): Map<String, String> {
            val parameter = createBaseParams()
            parameter["targetUserID"] = targetUserId
            parameter["files"] = filesJson
            parameter["title"] = title
            parameter["content"] = content
            return parameter
        }
    }
}
