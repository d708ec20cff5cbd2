/*
 * Runs the course screens' network calls and exposes each outcome as a MutableLiveData that views
 * observe. Every public fetch hands httpRequest three lambdas: a request lambda that calls
 * CourseService, a success lambda and a failure lambda. The success side either publishes the
 * payload unchanged or reshapes it first, as with material/question lists and schedule search
 * results. Several requests share mOnFailure as their failure sink, so an observer there cannot
 * tell which call failed. Some handlers use postValue and others assign value, which LiveData
 * accepts only on the main thread.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.bean.CourseDetail
import com.dalvator.agencystudent.bean.CourseMaterialsAndQuestions
import com.dalvator.agencystudent.bean.OrderCourseDetail
import com.dalvator.agencystudent.bean.SCSnapShotDetailBean
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.bean.TeacherHomeBean
import com.dalvator.agencystudent.core.di.service.CourseService
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.platform.http.NoData

class CourseViewModel(private val service: CourseService) : BaseViewModel() {
    /**
     * Receives the flattened material-plus-question list built by handleMaterialsData, while
     * courseMaterialsSuccess receives the unmodified response.
     */
    var courseMaterialListSuccess: MutableLiveData<List<MultiItemEntity>> = MutableLiveData()
    var courseMaterialsSuccess: MutableLiveData<CourseMaterialsAndQuestions> = MutableLiveData()
    var courseMaterialListFailure: MutableLiveData<Failure> = MutableLiveData()
    var mCourseInfoSuccess: MutableLiveData<CourseDetail> = MutableLiveData()
    var mOrderCourseDetail: MutableLiveData<OrderCourseDetail> = MutableLiveData()
    var mCourseInfoFailure: MutableLiveData<Failure> = MutableLiveData()
    /**
     * Shared failure sink for getSnapShotImageData, getCourseDetailNew, getCourseInfo and
     * addBystander.
     */
    var mOnFailure: MutableLiveData<Failure> = MutableLiveData()
    var mSnapShotImageSuccess: MutableLiveData<SCSnapShotDetailBean> = MutableLiveData()
    var mCourseDetailNewSuccess: MutableLiveData<ScheduleItemEntity> = MutableLiveData()

    // 同行听课
    var mAddBystanderFailure: MutableLiveData<Failure> = MutableLiveData()
    var mAddApplySuccess: MutableLiveData<NoData> = MutableLiveData()
    var mAddBystanderSuccess: MutableLiveData<NoData> = MutableLiveData()

    var mSearchCoursesList: MutableLiveData<List<MultiItemEntity>> = MutableLiveData()
    var mSearchCoursesListFailure: MutableLiveData<Failure> = MutableLiveData()
    var mSearchTeacherFailure: MutableLiveData<Failure> = MutableLiveData()
    /**
     * Signals a null or empty search response, which is kept apart from a response whose courses
     * were all filtered out.
     */
    var mSearchCoursesListNull: MutableLiveData<NoData> = MutableLiveData()
    /**
     * Receives a fixed message when every returned course has status "4".
     */
    var mSearchCoursesIsOver: MutableLiveData<String> = MutableLiveData()
    var mSearchTeacherSuccess: MutableLiveData<TeacherHomeBean> = MutableLiveData()// 搜索老师回调

    fun getCourseQuestionList(courseScheduleID: String) {
        httpRequest({
            service.getCourseMaterialAndQuestion(courseScheduleID)
        }, {
            // A null body emits nothing, so observers get neither a success nor a failure event.
            it?.let { handleCourseQuestionListSuccess(it) }
        }, {
            handleCourseQuestionListFailure(it)
        })
    }

    private fun handleCourseQuestionListFailure(failure: Failure) {
        courseMaterialListFailure.postValue(failure)
    }

    private fun handleCourseQuestionListSuccess(courseMaterialData: CourseMaterialsAndQuestions) {
        courseMaterialsSuccess.postValue(courseMaterialData)
        // The raw response is posted before the flattened list, so observers can use both the
        // unmodified object and the combined entries.
        handleMaterialsData(courseMaterialData)
    }

    /**
     * Concatenates student_materials and then student_questions into one list and skips null or
     * empty parts. For example, 2 materials and 3 questions give 5 entries with the materials
     * first, and if both parts are missing an empty list is still posted.
     */
    fun handleMaterialsData(courseMaterialData: CourseMaterialsAndQuestions) {
        val returnData = arrayListOf<MultiItemEntity>()
        courseMaterialData?.let {
            it.student_materials?.takeIf { data -> data.isNotEmpty() }?.also { data ->
                returnData.addAll(data)
            }
        }
        courseMaterialData?.let {
            it.student_questions?.takeIf { data -> data.isNotEmpty() }?.also { data ->
                returnData.addAll(data)
            }
        }

        courseMaterialListSuccess.postValue(returnData)
    }

    fun getSnapShotImageData(courseScheduleID: String) {
        httpRequest({
            service.getSnapShotImage(courseScheduleID)
        }, {
            it?.let { handleSnapShotImage(it) }
        }, {
            handleRequestFailure(it)
        })
    }

    fun getCourseDetailNew(courseScheduleID: String) {
        httpRequest({
            service.getCourseDetailNew(courseScheduleID)
        }, {
            it?.let { handleCourseDetailNewSuccess(it) }
        }, {
            handleRequestFailure(it)
        })
    }

    fun getCourseInfo(courseScheduleId: String) {
        httpRequest({
            service.getCourseInfo(courseScheduleId)
        }, {
            // Unlike the other detail fetches, a null body is passed through, so
            // mCourseInfoSuccess observers can receive null.
            handleCourseDetailSuccess(it)
        }, {
            handleRequestFailure(it)
        })
    }

    fun getOrderCourseDetail(courseId: String, courseScheduleID: String) {
        httpRequest({
            service.getOrderCourseDetail(courseId, courseScheduleID)
        }, {
            mOrderCourseDetail.value = it
        }, {
            // Failures go to the inherited handleFailure rather than to mOnFailure.
            handleFailure(it)
        })
    }

    private fun handleCourseDetailSuccess(courseInfo: CourseDetail?) {
        mCourseInfoSuccess.postValue(courseInfo)
    }

    private fun handleFindCourseFailure(failure: Failure) {
        mCourseInfoFailure.postValue(failure)
    }

    private fun handleRequestFailure(failure: Failure) {
        // Assigning value rather than calling postValue means this must run on the main thread.
        mOnFailure.value = failure
    }

    private fun handleSnapShotImage(data: SCSnapShotDetailBean) {
        mSnapShotImageSuccess.value = data
    }

    private fun handleCourseDetailNewSuccess(data: ScheduleItemEntity) {
        mCourseDetailNewSuccess.value = data
    }

    //添加同行听课
    fun addBystander(courseScheduleID: String, studentID: String, bystander: String = "1", onlyAdd: Boolean = false) {
        httpRequest({
            service.addBystander(courseScheduleID, studentID, bystander)
        }, {
            // onlyAdd only chooses which LiveData hears of success; failure handling is the same
            // either way.
            if (onlyAdd) {
                mAddApplySuccess.value = NoData()
            } else {
                handleAddBystanderSuccess(NoData())
            }
        }, {
            handleAddBystanderFailure(it)
        })
    }

    private fun handleAddBystanderSuccess(noData: NoData) {
        mAddBystanderSuccess.value = noData
    }

    private fun handleAddBystanderFailure(failure: Failure) {
        mAddBystanderFailure.value = failure
        // Also forwards the failure to mOnFailure, so observers of both LiveData get the same
        // failure.
        handleRequestFailure(failure)
    }

    fun getCourseSearch(courseScheduleId: String) {
        httpRequest({
            // Only the schedule ID varies; the other three arguments are fixed for this search.
            service.getScheduledCoursesList(courseScheduleId, "", "1", "2")
        }, {
            handleCourseSearchSuccess(it)
        }, {
            handleCourseSearchFailure(it)
        })
    }

    private fun handleCourseSearchFailure(failure: Failure) {
        mSearchCoursesListFailure.value = failure
    }

    private fun handleCourseSearchSuccess(scheduledCoursesList: List<ScheduleItemEntity>?) {
        var arrayList = mutableListOf<MultiItemEntity>()
        // For example, statuses [4, 1, 2] keep two courses, and [4, 4] keep none and end in
        // mSearchCoursesIsOver. A null or empty response ends here in mSearchCoursesListNull.
        if (scheduledCoursesList == null || scheduledCoursesList!!.isEmpty()) {
            mSearchCoursesListNull.value = NoData()
            return
        }
        // 状态 "4" 的课程已结束
        scheduledCoursesList!!.filter { it.course_schedule_status != "4" }
            .forEach {
                arrayList.add(it)
            }
        // Reaching this point with a non-empty response means every course had status "4", so
        // firstOrNull finds one and the over message is sent.
        if (arrayList.isEmpty()) {
            scheduledCoursesList!!.firstOrNull { it.course_schedule_status == "4" }?.let {
                mSearchCoursesIsOver.value = "课程已结束"
                return
            }
            return
        }
        // The cast holds because every element came from scheduledCoursesList, and tagging happens
        // before setValue, so observers receive items whose view type is already set.
        arrayList.forEach {
            (it as ScheduleItemEntity).itemViewType = 1000006
        }

        mSearchCoursesList.setValue(arrayList)
    }

    //搜索老师时调用
    fun searchTeacher(teacherId: String, mobilePhone: String = "") {
        httpRequest({
            service.getSearchTeacherList(teacherId, mobilePhone)
        }, {
            // The result and the failure go to search-specific LiveData, not to mOnFailure.
            mSearchTeacherSuccess.setValue(it)
        }, {
            mSearchTeacherFailure.setValue(it)
        })
    }
}
