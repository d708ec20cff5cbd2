/*
 * Shows a month calendar with the selected day's courses listed beneath it, and loads course data
 * through ScheduledCoursesListViewModel. Three kinds of user action send requests to the view
 * model: turning the month page, tapping a day, and the title bar's Today button. The view model
 * answers through three LiveData streams. Course lists fill the adapter, per-day marker data
 * redraws the calendar month, and failures end the progress indicator. The fields mCurrentMonth
 * and mCurrentDay record where the calendar currently is, and the Today button and page handler
 * read them.
 */
package com.dalvator.agencystudent.features.course

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleEmptyBean
import com.dalvator.agencystudent.core.di.viewmodel.ScheduledCoursesListViewModel
import com.dalvator.agencystudent.features.course.base.CourseStatusFragment
import com.dalvator.agencystudent.view.TitleView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.DividerDecoration
import com.othershe.calendarview.bean.ShowTypeBean
import com.othershe.calendarview.utils.CalendarUtil
import com.othershe.calendarview.weiget.CalendarView
import java.util.Collections
import org.koin.android.viewmodel.ext.android.getViewModel

class CourseCalendarFragment : CourseStatusFragment() {

    companion object {
        fun newInstance() = CourseCalendarFragment()
    }

    /**
     * Starts as 0 and is set to the current month in onViewCreated, then follows each page change;
     * the Today button compares it with cDate[1].
     */
    private var mCurrentMonth = 0
    /**
     * Sent as the day argument when a month page loads, and updated by both page changes and day
     * taps.
     */
    private var mCurrentDay = 1
    /**
     * Today's date, taken once when the fragment is created, as a year, month, day array in that
     * index order.
     */
    private val cDate = CalendarUtil.getCurrentDate()
    private val mScheduledCoursesListViewModel by lazy {
        getViewModel<ScheduledCoursesListViewModel>()
    }

    /**
     * Lazy because requireContext only works once the fragment is attached; it starts with an
     * empty list until handleCourses runs.
     */
    private val mAdapter by lazy {
        CourseListNewAdapter(Collections.emptyList(), this, requireContext())
    }

    override fun layoutId(): Int = R.layout.act_schedule_course

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCurrentMonth = cDate[1]
        // Observers are registered before initialize, whose initView ends by requesting today's
        // data.
        initViewModel()
        initialize()
        setInStatusBarView(requireView().findViewById(R.id.mInStatusBarView))
    }

    private fun initViewModel() {
        observe(mScheduledCoursesListViewModel.mScheduledCoursesList, ::handleCourses)
        observe(
            mScheduledCoursesListViewModel.mScheduledCourseFailure,
            ::handleScheduledCourseFailure
        )
        observe(mScheduledCoursesListViewModel.mCourseDay, ::handleCourseDays)
    }

    fun initialize() {
        initView()
        initData()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            .addItemDecoration(DividerDecoration(R.color.transparent, 8f))
        // The list shows no footer view.
        mAdapter.removeFooterView()
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
    }


    private fun initView() {
        requireView().findViewById<TitleView>(R.id.titleLayout).setOnBackClickListener {
            finishActivity()
        }
        requireView().findViewById<TitleView>(R.id.titleLayout)
            .setRightButtonListener(requireContext().getStringExt(R.string.main_calendar_today)) {
                // A direct reload happens here only when the visible month is the current one;
                // after that the calendar jumps to today either way.
                if (mCurrentMonth == cDate[1]) {
                    //位于同一月份则跳到当前日
                    getCurrentDateCourse()
                }
                requireView().findViewById<CalendarView>(R.id.calendarView).today()
            }
        // The calendar covers fifty years either side of the current year.
        val endYear = cDate[0] + 50
        val startYear = cDate[0] - 50
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setStartEndDate(startYear.toString() + "." + "1", endYear.toString() + "." + "12")
            .setDisableStartEndDate(startYear.toString() + "." + "2", endYear.toString() + "." + "12")
            .setInitDate(cDate[0].toString() + "." + cDate[1])
            .setSingleDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2])
            .init()

        requireView().findViewById<TextView>(R.id.calendarTitleTV).text = String.format(
            requireContext().getStringExt(R.string.main_schedule_x_year_x_month),
            cDate[0],
            cDate[1]
        )

        //滚动监听
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnPagerChangeListener { date ->
                mCurrentMonth = date[1]
                mCurrentDay = date[2]
                requireView().findViewById<TextView>(R.id.calendarTitleTV).text = String.format(
                    requireContext().getStringExt(R.string.main_schedule_x_year_x_month),
                    date[0],
                    date[1]
                )
                // Each page change reloads that whole month, so the list and markers refresh
                // together.
                loadScheduleData(date[0], date[1], mCurrentDay.toString())
            }

        //设置日期点击事件
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnSingleChooseListener { _, bean ->
                requireView().findViewById<TextView>(R.id.calendarTitleTV).text = String.format(
                    requireContext().getStringExt(R.string.main_schedule_x_year_x_month),
                    bean.solar[0].toString(),
                    bean.solar[1].toString()
                )
                // Days whose bean type is not 1 only update the title and request nothing.
                if (bean.type == 1) {
                    mCurrentDay = bean.solar[2]
                    var month = bean.solar[1].toString()
                    // Zero-pads the month, so 3 becomes "03", the same form loadScheduleData
                    // builds.
                    if (bean.solar[1] < 10) {
                        month = "0${bean.solar[1]}"
                    }
                    // Tapping today reloads the full month query; any other day asks only for that
                    // day's courses.
                    if (bean.solar[0] == cDate[0] && bean.solar[1] == cDate[1] && bean.solar[2] == cDate[2]) {
                        //点的是当前日期
                        loadScheduleData(cDate[0], cDate[1], cDate[2].toString())
                    } else {
                        mScheduledCoursesListViewModel.getCourseByDay(
                            bean.solar[0].toInt(),
                            month,
                            bean.solar[2].toString()
                        )
                    }
                }
            }

        requireView().findViewById<ImageButton>(R.id.lastMonthButton).setNoDoubleClickCallback {
            requireView().findViewById<CalendarView>(R.id.calendarView).lastMonth()
        }

        requireView().findViewById<ImageButton>(R.id.nextMonthButton).setNoDoubleClickCallback {
            requireView().findViewById<CalendarView>(R.id.calendarView).nextMonth()
        }
        // Sets the first load to today before the list is attached.
        mCurrentDay = cDate[2]
        getCurrentDateCourse()
    }

    private fun getCurrentDateCourse() {
        loadScheduleData(cDate[0], cDate[1], cDate[2].toString())
    }

    private fun loadScheduleData(year: Int, month: Int, day: String) {
        var realMonth = month.toString()
        // Month 3 gives "03", so the query runs from "<year>-03-01 00:00:00" to "<year>-03-31
        // 23:59:00"; the end day is 31 for every month.
        if (month < 10) {
            realMonth = "0$month"
        }
        // The progress shown here is hidden by handleCourses or handleScheduledCourseFailure,
        // whichever comes back.
        showProgress()
        mScheduledCoursesListViewModel.getScheduledCoursesListByMoth(
            String.format("%s-%s-01 00:00:00", year, realMonth),
            String.format("%s-%s-31 23:59:00", year, realMonth),
            year,
            realMonth,
            day
        )
    }

    private fun handleScheduledCourseFailure(bean: Failure?) {
        Logger.d(" onFailure")
        hideProgress()
        handleRequestFailure(bean)
    }

    private fun handleCourseDays(it: Triple<HashMap<Int, ShowTypeBean>, Int, String>?) {
        // A null Triple leaves the calendar unchanged; otherwise its three values go to
        // updateMonthData in order.
        if (it != null) {
            requireView().findViewById<CalendarView>(R.id.calendarView)
                .updateMonthData(it.first, it.second, it.third)
        }
    }

    private fun handleCourses(list: List<MultiItemEntity>?) {
        // Null and empty results both give a single placeholder row with the no-course prompt, so
        // the list never appears blank.
        if (list.isNullOrEmpty()) {
            val mDataList = arrayListOf<Any>()
            mDataList.add(CourseScheduleEmptyBean(requireContext().getStringExt(R.string.no_course_prompt)))
            mAdapter.setData(mDataList)
        } else {
            mAdapter.setData(list)
        }
        hideProgress()
    }

    private fun initData() {

    }

}
