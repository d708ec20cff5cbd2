/*
 * Shows one page-by-page list of the user's scheduled courses inside a pull-to-refresh view,
 * filtered by the type passed through newInstance. A refresh resets the page counter and asks the
 * view model for page 1, and load-more asks for the next page. Results and failures come back
 * through two observed view-model streams. Successful pages either replace the adapter contents
 * (first page) or are appended. A page shorter than 20 items turns off further loading.
 */
package com.dalvator.agencystudent.features.mine.course

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseScheduleEmptyBean
import com.dalvator.agencystudent.bean.ScheduleItemEntity
import com.dalvator.agencystudent.core.di.viewmodel.ScheduledCoursesListViewModel
import com.dalvator.agencystudent.features.course.CourseListNewAdapter
import com.dalvator.agencystudent.features.course.base.CourseStatusFragment
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.DividerDecoration
import com.dalvator.common.view.MyRefreshView
import kotlinx.android.synthetic.main.fragment_mine_course.*
import org.koin.android.viewmodel.ext.android.getViewModel

class MineCourseFragment : CourseStatusFragment()  {


    companion object {

        const val TYPE_KEY = "type_key"
        const val TYPE_ALL = 0
        const val TYPE_FUTURE = 1
        const val TYPE_FINISHED = 2

        /**
         * Stores the type in the arguments bundle so that initialize can read it back; it should
         * be one of the TYPE_ constants.
         */
        fun newInstance(type: Int): MineCourseFragment {
            return MineCourseFragment().apply {
                val bundle = Bundle()
                bundle.putInt(TYPE_KEY, type)
                arguments = bundle
            }
        }
    }

    /**
     * Falls back to TYPE_ALL when no argument is given.
     */
    private var mType : Int = 0

    /**
     * Number of pages loaded so far; the next request always asks for mCurrentPage + 1, so 0 means
     * "load page 1".
     */
    private var mCurrentPage = 0

    private val mViewModel by lazy {
        getViewModel<ScheduledCoursesListViewModel>()
    }

    private lateinit var mRecycleViewAdapter: CourseListNewAdapter

    override fun layoutId(): Int {
        return R.layout.fragment_mine_course
    }

    /**
     * The observers are registered before initData starts a request, and initView sets up the
     * adapter before any result can reach handleRequestCourseList.
     */
    override fun initialize(rootView: View) {
        super.initialize(rootView)
        mType = this.arguments?.getInt(TYPE_KEY, mType) ?: mType
        initViewModel()
        initView()
        initData()
    }


    /**
     * Shared by first load and pull-to-refresh: resetting the counter to 0 makes the result
     * handler treat the reply as page 1 and replace the list.
     */
    private fun initData() {
        refreshView.setloadMoreData(true)
        mCurrentPage = 0

        // A type matching none of the constants sends no request.
        when (mType) {
            TYPE_ALL -> {
                mViewModel.requestCourseList("0",mCurrentPage + 1)
            }
            TYPE_FUTURE -> {
                mViewModel.requestCourseList("3",mCurrentPage + 1)
            }
            TYPE_FINISHED -> {
                mViewModel.requestCourseList("20",mCurrentPage + 1)
            }
        }
    }


    private fun initView() {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setloadMoreData(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addItemDecoration(DividerDecoration(R.color.transparent, 6F))
        mRecycleViewAdapter = CourseListNewAdapter(ArrayList(0), this, requireContext())
        recyclerView.adapter = mRecycleViewAdapter
    }

    /**
     * Sends the same query as initData, but keeps the counter, so with two pages loaded it asks
     * for page 3.
     */
    private fun loadMore() {
        when (mType) {
            TYPE_ALL -> {
                mViewModel.requestCourseList("0",mCurrentPage + 1)
            }
            TYPE_FUTURE -> {
                mViewModel.requestCourseList("3",mCurrentPage + 1)
            }
            TYPE_FINISHED -> {
                mViewModel.requestCourseList("20",mCurrentPage + 1)
            }
        }
    }

    private fun initViewModel() {
        observe(mViewModel.requestCourseFailure, this::handleCourseRequestFailure)
        observe(mViewModel.requestCourseList, this::handleRequestCourseList)
    }

    /**
     * mCurrentPage is still 0 when the first page or a refresh fails, so that case stops the
     * refresh and disables load-more; otherwise only the load-more spinner is stopped.
     */
    private fun handleCourseRequestFailure(failure: Failure?) {
        super.handleFailure(failure)
        if (mCurrentPage == 0) {
            refreshView.stopRefresh()
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)
    }

    private fun handleRequestCourseList(data: List<MultiItemEntity>?) {
        data?.let {
            data.forEach {
                if (it is ScheduleItemEntity) {
                    // Every schedule item is given view type 12 before being handed to
                    // CourseListNewAdapter.
                    it.itemViewType = 12
                }
            }
        }


        // Counting the page before branching makes the first successful reply after a reset equal
        // 1.
        mCurrentPage++
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        if (mCurrentPage == 1) {

            data.let {
                // A null or empty first page shows a single placeholder entry in place of an empty
                // list.
                if (it.isNullOrEmpty()) {
                    mRecycleViewAdapter.setData(listOf(CourseScheduleEmptyBean("暂无课程")))
                } else {
                    mRecycleViewAdapter.setData(it)
                    if (it.size < 20) {
                        refreshView.setNoMoreData(true)
                    }
                }
            }

        } else {
            mRecycleViewAdapter.addAllData(data)
            // A null page counts as size 0, so it also ends loading.
            if( (data?.size ?: 0) < 20) {
                refreshView.setNoMoreData(true)
            }
        }

    }

}
