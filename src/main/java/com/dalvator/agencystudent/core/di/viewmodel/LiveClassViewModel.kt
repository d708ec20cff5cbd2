/*
 * Runs the live-class network calls through httpRequest and publishes each outcome into a
 * MutableLiveData field for observers. Each call passes httpRequest a request lambda on
 * LiveClassService, then a success handler and a failure handler. Most methods write their success
 * and failure into separate fields. The two state pushes ignore both outcomes. Homework upload
 * compresses the image before it sends anything. The first-material download uses an okdownload
 * DownloadTask instead of httpRequest, and its listener reports a Boolean.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.CourseRTMPBean
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.bean.UploadHomeworkEntity
import com.dalvator.agencystudent.bean.WebCourseMessage
import com.dalvator.agencystudent.core.di.service.LiveClassService
import com.dalvator.agencystudent.features.liveclass.extensions.MaterialDownloadHelper
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.agencystudent.utils.download.OkDownloaderListener1
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.liulishuo.okdownload.DownloadTask
import java.io.File

class LiveClassViewModel(private val service: LiveClassService) : BaseViewModel() {

    val dynamicsAddMaterial = MutableLiveData<MaterialsEntity>()
    val materialDownLoadState = MutableLiveData<String>()
    val mUploadHomeworkLiveData = MutableLiveData<UploadHomeworkEntity>()
    val mUploadHomeworkFailure = MutableLiveData<Failure>()
    var courseFinishedState = MutableLiveData<Int>()
    val firstResourceDownloaded = MutableLiveData<Boolean>()
    /**
     * Holds the liveState passed to pushLiveClassOnlineInterval, then the available coin and the
     * bonus coin, each 0.00 when the response leaves it null.
     */
    val mBalanceInfoData = MutableLiveData<Triple<Int, Double, Double>>()
    /**
     * Pairs the failure with the liveState of the call, so an observer can tell which state's
     * balance request failed.
     */
    val mRequestBalanceFailure = MutableLiveData<Pair<Int, Failure>>()
    val mRTMPVideoBeanSuccess = MutableLiveData<CourseRTMPBean>()
    var mRTMPVideoBeanFailure = MutableLiveData<Failure>()
    val mSendWebMsgResult = MutableLiveData<Boolean>()
    val mRequestWebMsgSuccess = MutableLiveData<List<WebCourseMessage>>()
    val mClassAvailable = MutableLiveData<CourseScheduleDetailEntity>()
    var requestLiveClassCourseDetailSuccess = MutableLiveData<CourseScheduleDetailEntity>()
    val requestLiveClassCourseDetailFailure = MutableLiveData<Failure>()

    fun pushExitState(
        courseID: String,
        courseScheduleID: String,
        actionType: String,
        bystander: Int
    ) {
        // The success and failure handlers are both empty, so this call changes no LiveData field,
        // just as pushUserState does.
        httpRequest({
            service.pushUserLiveState(courseID, courseScheduleID, actionType, bystander)
        }, {}, {})
    }

    fun requestCourseRTMPBean(courseScheduleID: String) {
        httpRequest({
            service.requestRTMPDetailInfo(courseScheduleID)
        }, {
            mRTMPVideoBeanSuccess.value = it
        }, {
            mRTMPVideoBeanFailure.value = it
        })
    }

    fun pushUserState(
        courseID: String,
        courseScheduleID: String,
        actionType: String,
        bystander: Int
    ) {
        httpRequest({
            service.pushUserLiveState(courseID, courseScheduleID, actionType, bystander)
        }, {}, {})
    }

    fun pushLiveClassOnlineInterval(
        courseScheduleID: String,
        data: List<String>, liveState: Int,
        isInLiveClass: Boolean,
        onLeave: Boolean = false
    ) {
        // Only courseScheduleID, data and onLeave reach the service; liveState is only copied into
        // the result fields.
        httpRequest({
            service.pushLiveClassOnlineInterval(courseScheduleID, data, onLeave)
        }, { result ->
            if (result != null) {
                mBalanceInfoData.value = Triple(
                    liveState,
                    result.coin_available ?: 0.00,
                    result.bonus_coin_available ?: 0.00
                )
            } else {
                // A successful call that returns null is reported as Failure.DataError, still
                // tagged with liveState.
                mRequestBalanceFailure.value = Pair(liveState, Failure.DataError)
            }

        }, {
            mRequestBalanceFailure.value = Pair(liveState, it)
        })

    }

    fun uploadHomeWorkImage(
        courseID: String,
        courseScheduleID: String,
        materialID: String,
        pageNum: String,
        binary_file: String,
        homeworkID: String
    ) {
        // lowCompress gets the original path and returns the path that is wrapped here, and this
        // runs before httpRequest is called; the compressed file is what gets uploaded, not
        // binary_file.
        val compressFile = File(
            ImageCompressorUtil.lowCompress(
                binary_file,
                StudentApplication.appContext
            )
        )
        httpRequest({
            service.uploadLiveClassHomework(
                LoginManager.uid,
                courseID,
                courseScheduleID,
                materialID,
                pageNum,
                compressFile,
                homeworkID
            )
        }, {
            it?.apply {
                // Copies the caller's homeworkID onto the response before publishing it, so
                // observers can match the upload to its homework.
                this.homeworkID = homeworkID
                mUploadHomeworkLiveData.value = this
            } ?: run { mUploadHomeworkFailure.value = Failure.DataError }
        }, {
            mUploadHomeworkFailure.value = it
        })
    }

    fun requestLiveClassCourseDetail(
        courseScheduleID: String,
        role: String? = null,
        parentMode: Boolean = false
    ) {
        httpRequest({
            service.getLiveClassCourseDetail(courseScheduleID, true, role)
        }, {
            it?.apply {
                // Only a state that is not valid is split further: a finished course goes to
                // courseFinishedState and any other to mClassAvailable, while a valid state goes
                // to requestLiveClassCourseDetailSuccess; a null body becomes Failure.DataError.
                if (!this.isCourseStateValid()) {
                    if (this.isCourseFinished()) {
                        // postValue hands the value to the main thread later, so this field can
                        // change after the other fields that are set with value.
                        courseFinishedState.postValue(this.state)
                    } else {
                        mClassAvailable.value = this
                    }
                } else {
                    requestLiveClassCourseDetailSuccess.value = it
                }
            } ?: run { requestLiveClassCourseDetailFailure.value = Failure.DataError }
        }, {
            requestLiveClassCourseDetailFailure.value = it
        })
    }

    fun requestMaterialDetailById(materialId: String, index: String) {
        httpRequest({
            service.getCourseMaterialDetail(materialId)
        }, {
            // A null result is dropped and the failure handler is empty, so on either of these
            // dynamicsAddMaterial is not updated.
            it?.let {
                it.selectedIndex = index
                dynamicsAddMaterial.value = it
            }
        }, {

        })
    }

    fun downloadFirstMaterialResource(materialList: List<MaterialsEntity>) {
        Logger.d(materialList.firstOrNull()?.imageFiles())
        // An empty list reports false at once without starting a download.
        if (materialList.isEmpty()) {
            firstResourceDownloaded.value = false
            return
        }
        // The material with the smallest type is downloaded first
        val firstMaterial = materialList.minByOrNull { it.material_type }
        // When the chosen material has type "4", nothing is downloaded and the result is false.
        if (firstMaterial == null || firstMaterial.material_type == "4") {
            Logger.d("firstMaterial is null or material_type:${firstMaterial?.material_type} ")
            firstResourceDownloaded.value = false
            return
        }
        val item = firstMaterial.imageFiles().firstOrNull()
        // A material with no image files reports true, as if its download had already finished.
        if (item == null) {
            firstResourceDownloaded.value = true
            return
        }

        // The completion callback posts true; a failed or cancelled download posts false.
        DownloadTask.enqueue(
            arrayOf(MaterialDownloadHelper.createTask(item.file_url)),
            OkDownloaderListener1(completedCallBack = {
                firstResourceDownloaded.value = true
            }, errorCallBack = {
                firstResourceDownloaded.value = false
            }, canceledCallback = {
                firstResourceDownloaded.value = false
            })
        )
    }

    fun sendWebMsg(courseScheduleID: String, msg: String) {
        httpRequest({
            service.requestSendWebCourseMsg(courseScheduleID, msg)
        }, {
            // The response body is not read; any success posts true and any failure posts false.
            mSendWebMsgResult.value = true
        }, {
            mSendWebMsgResult.value = false
        })
    }

    fun requestWebCoursePublicMsg(courseScheduleID: String, offset: Long) {
        httpRequest({
            service.requestWebCoursePublicMsg(courseScheduleID, offset)
        }, {
            // Each call replaces the whole list with the page for the given offset; failures are
            // ignored, so the last list stays.
            mRequestWebMsgSuccess.value = it
        }, {

        })
    }
}
