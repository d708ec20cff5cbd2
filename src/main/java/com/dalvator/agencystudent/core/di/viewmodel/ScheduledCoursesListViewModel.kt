/*
 * A view model that fetches course schedules through CourseService and posts each result or
 * failure to its own LiveData for the screen to observe. A month query caches its response under a
 * year-plus-month key. getCourseByDay can then filter one day from that cache without a new
 * request. handleMonthCoursesList builds the day's list and, after a network fetch only, a
 * day-to-marker map for the calendar.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.RTMPScheduleUpdateBean
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.core.di.service.CourseService
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.DateUtils
import com.othershe.calendarview.bean.ShowTypeBean

class ScheduledCoursesListViewModel(private val service: CourseService): BaseViewModel() {

    var requestCourseList = MutableLiveData<List<MultiItemEntity>?>()
    var requestCourseFailure = MutableLiveData<Failure>()

    var mScheduledCoursesList = MutableLiveData<List<MultiItemEntity>?>()
    var mScheduledCourseFailure = MutableLiveData<Failure>()
    var scheduleRtmpUrl = MutableLiveData<RTMPScheduleUpdateBean?>()
    var scheduleRtmpUrlFailure = MutableLiveData<Failure>()
    /**
     * Holds at most one month, because handleMonthCoursesList clears it before writing, so moving
     * to another month drops the previous one.
     */
    private val mapOfData = HashMap<String, List<ScheduleItemEntity>?>()
    /**
     * Carries the day-of-month-to-marker map, the year and the month string, and is set only after
     * a month fetch.
     */
    var mCourseDay = MutableLiveData<Triple<HashMap<Int, ShowTypeBean>, Int, String>>()

    fun getScheduledCoursesList(dateTimeStart: String, dateTimeEnd: String) {
        httpRequest(
            request = {
                service.getScheduleCourseListByDay(dateTimeStart, dateTimeEnd, "0")
            },
            onSuccess = {
                it?.let { it1 -> handleScheduledCoursesList(it1) }
            },
            onFailure = {
                handleCourseFailure(it)
            }
        )
    }

    /**
     * Marks every item with view type 13, then publishes the list even when it is empty.
     */
    private fun handleScheduledCoursesList(courses: List<ScheduleItemEntity>) {
        courses?.let {
            for (course in courses) {
                course.itemViewType = 13
            }
        }
        mScheduledCoursesList.value = courses
    }

    /**
     * Shared by the day and month requests: it moves mCurrentPage back one step when it is above
     * 1, then forwards the failure.
     */
    private fun handleCourseFailure(failure: Failure?) {
        if (mCurrentPage > 1) {
            mCurrentPage--
        }
        mScheduledCourseFailure.value = failure
    }

    private var mCurrentPage = 1

    /**
     * 查询某个时间段的课程安排
     */
    fun getScheduledCoursesListByMoth(
        dateTimeStart: String,
        dateTimeEnd: String,
        year: Int,
        month: String,
        day: String
    ) {
        httpRequest(
            request = {
                service.getMonthCourseList(dateTimeStart, dateTimeEnd)
            },
            onSuccess = {
                it?.let { it1 -> handleMonthCoursesList(it1, year, month, day, true) }
            },
            onFailure = {
                handleCourseFailure(it)
            }
        )
    }

    fun getCourseByDay(year: Int, month: String, day: String){
        // The key is year and month joined with no separator, e.g. 2024 and "03" give "202403",
        // and it must match the key written in handleMonthCoursesList.
        val key = "${year}${month}"
        if(mapOfData.containsKey(key)){
            // Passing false reuses the cached courses without emitting the calendar markers again.
            handleMonthCoursesList(mapOfData[key], year, month, day, false)
        }else{
            // Observers receive null, not an empty list, when the month was never fetched or has
            // been replaced.
            mScheduledCoursesList.value = null
        }
    }

    /**
     * 处理返回数据
     */
    private fun handleMonthCoursesList(courses: List<ScheduleItemEntity>?, year: Int, month: String, day: String, isCallbackCourseDay: Boolean) {
        mapOfData.clear()
        mapOfData["${year}${month}"] = courses
        val item = ArrayList<MultiItemEntity>()
        val map = HashMap<Int, ShowTypeBean>()
        courses?.let {
            for (course in courses) {
                course.itemViewType = 12
                // course_time is multiplied by 1000 before formatting. The day is padded to two
                // digits, so year 2024, month "03" and day "5" give "2024-03-05". The month is
                // used as given, so it must already match the layout DateUtils.getYearMonthDay
                // returns.
                if ((DateUtils.getYearMonthDay(course.course_time * 1000)
                        == ("${year}-${month}" + (if (day.length < 2) {
                        "-0${day}"
                    } else {
                        "-${day}"
                    })))
                ) {
                    item.add(course)
                }
                val dayByLongTime = DateUtils.getDayByLongTime(course.course_time * 1000)
                // A day keeps one marker: the first course that falls on that day creates it, and
                // later courses on the same day are skipped.
                if (!map.containsKey(dayByLongTime)) {
                    map[dayByLongTime] =
                        ShowTypeBean(1, R.drawable.jin_bg_circle_calendar_has_data_normal, dayByLongTime)
                }
            }
        }
        if (isCallbackCourseDay) {
            mCourseDay.value = Triple(
                map,
                year,
                month
            )
        }
        // Published even when no course matches the day, so the list clears instead of showing the
        // previous day.
        mScheduledCoursesList.value = item
    }


    //获取课程列表
    fun requestCourseList(type: String, currPage: Int) {
        // The failure goes to requestCourseFailure directly, not through handleCourseFailure, so
        // mCurrentPage is left unchanged. A null success is still published.
        httpRequest(
            request = {
                service.getScheduledCoursesList(
                    "",
                    type,
                    currPage.toString(),
                    "3",
                    LoginManager.uid
                )
            },
            onSuccess = {
                it?.let { it1 ->
                    for (course in it1) {
                    }
                }
                requestCourseList.value = it
            },
            onFailure = {
                requestCourseFailure.value = it
            }
        )
    }


    /**
     * 获取推流地址
     */
    fun getScheduleRtmpUrl(scheduleID: String) {
        // The response for scheduleID is posted as it arrives, null included.
        httpRequest(
            request = {
                service.getScheduleRtmpUrl(scheduleID)
            },
            onSuccess = {
                scheduleRtmpUrl.value = it
            },
            onFailure = {
                scheduleRtmpUrlFailure.value = it
            }
        )
    }
}
