/*
 * Shows the student's scheduled courses for the current day. On view creation it subscribes to the
 * view model's list and failure streams, fills the date header and sets up the refresh view and
 * list, then requests the day's courses. Each request sends a start and end timestamp covering the
 * whole day and shows a progress indicator. Both result handlers stop the pull-to-refresh
 * animation and hide that indicator. A null or empty result is replaced by a single placeholder
 * row, and pulling down repeats the same request with no paging.
 */
package com.dalvator.agencystudent.features.course

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleEmptyBean
import com.dalvator.agencystudent.core.di.viewmodel.ScheduledCoursesListViewModel
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.features.course.base.CourseStatusFragment
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DateUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.DividerDecoration
import com.dalvator.common.view.MyRefreshView
import com.othershe.calendarview.utils.CalendarUtil
import org.koin.android.viewmodel.ext.android.viewModel

class ScheduleCourseFragment : CourseStatusFragment() {
    private val mScheduledCoursesListViewModel: ScheduledCoursesListViewModel by viewModel()
    /**
     * Read once when the fragment is constructed; indexes 0, 1 and 2 are used as year, month and
     * day, so every refresh queries that same date even if the fragment stays open past midnight.
     */
    private val mCurrentDate = CalendarUtil.getCurrentDate()
    /**
     * Built on first access, which happens in initRecyclerView, because requireContext needs the
     * fragment to be attached; the cast throws ClassCastException if this fragment is not a
     * CourseProvider.
     */
    private val mAdapter: CourseListNewAdapter by lazy {
        CourseListNewAdapter(
            emptyList(),
            this as CourseProvider,
            requireContext()
        )
    }

    companion object {
        fun newInstance(): ScheduleCourseFragment {
            return ScheduleCourseFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before initialize issues the first request, so the response has
        // a handler when it arrives.
        initViewModel()
        initialize()
        setInStatusBarView(requireView().findViewById(R.id.mInStatusBarView) as View)
    }

    override fun layoutId() = R.layout.base_main_schedule_course

    /**
     * viewModel初始化
     */
    private fun initViewModel() {
        observe(mScheduledCoursesListViewModel.mScheduledCoursesList, ::handleCourses)
        observe(
            mScheduledCoursesListViewModel.mScheduledCourseFailure,
            ::handleScheduledCourseFailure
        )
    }

    fun initialize() {
        initView()
        initRecyclerView()
        onRefreshData()
    }

    private fun initRecyclerView() {
        //XrefreshView
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setPullRefreshEnable(true)
        // Load-more is switched off, which is why onLoadMore below has no body.
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setPullLoadEnable(false)
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setNoMoreData(true)//是否显示footerview
        requireView().findViewById<MyRefreshView>(R.id.refreshView)
            .setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
                override fun onRefresh() {
                    onRefreshData()
                }

                override fun onLoadMore(isSlience: Boolean) {
                }
            })


        //RecyclerView
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(
            DividerDecoration(
                R.color.transparent, 13.5F
            )
        )
        mAdapter.removeFooterView() //移除页尾
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

    }

    /**
     * 初始化View
     */
    private fun initView() {
        //当前天
        requireView().findViewById<TextView>(R.id.dayTextView).text = DateUtils.getCurrentDay()
        //当前星期
        requireView().findViewById<TextView>(R.id.weekTextView).text = DateUtils.getCurrentWeek()
        //打开日历
        requireView().findViewById<RelativeLayout>(R.id.calendarLayout).setNoDoubleClickCallback {
            Navigator.showCourseCalendarActivity(requireActivity())
        }
    }

    /**
     * 下拉刷新
     */
    private fun onRefreshData() {
        loadScheduleData()
    }


    /**
     * 加载排课课程列表
     */
    private fun loadScheduleData() {
        // Day is passed as a string zero-padded to two digits, like the month; day 5 of month
        // 3 of 2024 yields "2024-03-05 00:00:00".
        loadScheduleData(mCurrentDate[0], mCurrentDate[1], mCurrentDate[2].toString().padStart(2, '0'))
    }

    /**
     * 加载排课课程列表
     */
    private fun loadScheduleData(year: Int, month: Int, day: String) {
        // The month is zero-padded the same way as the day, e.g. 3 becomes "03" while 12 stays
        // "12".
        var temp = "" + month
        if (month < 10) {
            temp = "0$month"
        }

        //显示进度条
        showProgress()
        //请求数据
        mScheduledCoursesListViewModel.getScheduledCoursesList(
            year.toString() + "-" + temp + "-" + day + " 00:00:00",
            year.toString() + "-" + temp + "-" + day + " 23:59:59"
        )
    }

    /**
     * 处理课程列表失败
     */
    private fun handleScheduledCourseFailure(failure: Failure?) {

        // Both result handlers end the refresh animation and the progress indicator started in
        // loadScheduleData, so neither stays visible after a failed request.
        requireView().findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()

        Logger.d(" onFailure")
        hideProgress()

        // Reporting of the failure is handed to the base fragment's handleRequestFailure.
        handleRequestFailure(failure)
    }

    /**
     * 处理课程列表
     */
    private fun handleCourses(scheduleList: List<MultiItemEntity>?) {
        requireView().findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
        // A null or empty list is swapped for one CourseScheduleEmptyBean carrying the
        // no-courses-today message, so the adapter draws an empty-state row instead of nothing.
        if (scheduleList.isNullOrEmpty()) {
            val emptyList = ArrayList<Any>()
            emptyList.add(CourseScheduleEmptyBean("今日暂无课程"))
            mAdapter.setData(emptyList)
        } else {
            mAdapter.setData(scheduleList)
        }
        hideProgress()
    }


}
