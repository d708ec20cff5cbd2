/*
 * Loads the finished-course list from CourseService in pages of 20 and publishes the results
 * through LiveData. getFinishedCourses resets to page 1 and fills mFinishedCoursesList, while
 * getFinishedCoursesMore fetches the next page into mFinishedCoursesListMore. Both share
 * mCurrentPage, so the first load should run before any "more" call. A failure rolls the page
 * back, and mNoData signals that no further pages remain.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.core.di.service.CourseService
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.platform.http.httpRequest

/**
 * 已完成课程列表
 *
 */
class FinishCourseViewModel(private val service: CourseService) : BaseViewModel() {

    var mFinishedCoursesList = MutableLiveData<List<MultiItemEntity>?>()
    var mFinishedCoursesListMore = MutableLiveData<List<MultiItemEntity>?>()
    var mFinishedCoursesFailure = MutableLiveData<Failure?>()
    var mNoData: MutableLiveData<NoData> = MutableLiveData()
    /**
     * Shared page counter: reset to 1 by the first load, raised by each "more" call and lowered
     * again when a request fails.
     */
    private var mCurrentPage = 1

    fun getFinishedCourses(targetUserId:String="") {
        mCurrentPage = 1
        httpRequest({
            service.getScheduledCoursesList(
                "",
                "20",
                mCurrentPage.toString(),
                "3",
                targetUserId
            )
        },
            { bean ->
                if (bean != null) {
                    bean.forEach {
                        // Each returned item is flagged before publishing so it is marked as
                        // coming from the finished-course page.
                        it.setIsFromFinishCoursePage(true)
                    }
                    handleFinishedCoursesList(bean)
                }
            },
            { failure -> handleFinishedCoursesFailure(failure) })

    }

    fun getFinishedCoursesMore(targetUserId:String="") {
        // Raised before the request, so after the first load this asks for page 2; if that fails,
        // the failure handler restores 1 and a retry asks for page 2 again.
        mCurrentPage++
        httpRequest({
            service.getScheduledCoursesList(
                "",
                "20",
                mCurrentPage.toString(),
                "3",
                targetUserId
            )
        },
            { bean ->
                if (bean != null) {
                    bean.forEach {
                        it.setIsFromFinishCoursePage(true)
                    }
                    handleFinishedCoursesListMore(
                        bean
                    )
                }
            },
            { failure ->
                handleFinishedCoursesFailure(
                    failure
                )
            })
    }


    private fun handleFinishedCoursesList(scheduleList: List<ScheduleItemEntity>?) {
        mFinishedCoursesList.value = scheduleList
    }

    private fun handleFinishedCoursesFailure(failure: Failure) {
        // Keeps the counter at 1 or above, so a failed first load leaves the page at 1.
        if (mCurrentPage > 1) {
            mCurrentPage--
        }
        mFinishedCoursesFailure.value = failure
    }


    private fun handleFinishedCoursesListMore(scheduleList: List<ScheduleItemEntity>?) {
        if (scheduleList.isNullOrEmpty()) {
            mNoData.value = NoData()
        } else {
            mFinishedCoursesListMore.postValue(scheduleList)
            // A page shorter than the requested 20 is the last one: 13 items are published and
            // NoData is also signalled.
            if (scheduleList.size < 20) {
                mNoData.value = NoData()
            }
        }
    }


}
