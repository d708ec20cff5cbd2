/*
 * Shows a logged-in user's recharge and spending history in a paged list, with account details
 * above it. Observers on the view model are attached first; the first page is then requested
 * through refreshDataByLoginState. Pull-to-refresh reloads that first page, and load-more asks the
 * view model for the next one. The two result handlers replace or append adapter rows and use the
 * page size to decide whether load-more stays open.
 */
package com.dalvator.agencystudent.features.pay.records

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.CashHistories
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.di.viewmodel.PayOrderViewModel
import com.dalvator.agencystudent.features.pay.OrderOptionAdapter
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.DividerDecoration
import com.dalvator.common.view.MyRefreshView
import kotlinx.android.synthetic.main.activity_cash_histories.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 充值消费明细
 */
@Route(path = NavigatorProtocol.PROFILE_CASH_HISTORIES)
class CashHistoriesActivity : StudentBaseActivity() {

    private val mViewModel: PayOrderViewModel by viewModel()
    /**
     * Built with an empty list when the activity is constructed; rows arrive later through setData
     * or addAllData.
     */
    private val mAdapter = OrderOptionAdapter(emptyList(), StudentApplication.appContext)

    override fun layoutId(): Int = R.layout.activity_cash_histories


    override fun enableSwipeBack() = true

    /**
     * Observers are registered before any request is started, so the first-page result reaches
     * handleCashHistoriesData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        initRecyclerView()
        initListener()
        refreshDataByLoginState()
    }

    /**
     * Both pull actions are switched on here, but refreshDataByLoginState switches them off again
     * for a logged-out user.
     */
    private fun initRecyclerView() {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshDataByLoginState()
            }

            override fun onLoadMore(isSlience: Boolean) {
                doLoadMore()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val divider = DividerDecoration()
        mAdapter.removeFooterView()
        recyclerView.addItemDecoration(divider)
        recyclerView.adapter = mAdapter
    }

    private fun doLoadMore() {
        mViewModel.getCashHistoriesMoreData()
    }


    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.mCashHistoriesData, ::handleCashHistoriesData)
        observe(mViewModel.mCashHistoriesMoreData, ::handleCashHistoriesMoreData)

    }


    /**
     * Logged out: both gestures are disabled and nothing is requested. Logged in: the no-more-data
     * flag is cleared first, so load-more can work again after an earlier short page.
     */
    private fun refreshDataByLoginState() {
        if (LoginManager.isLoggedIn) {
            refreshView.setPullRefreshEnable(true)
            refreshView.setPullLoadEnable(true)
            refreshView.setNoMoreData(false)
            beginLoadData()
        } else {
            refreshView.setPullRefreshEnable(false)
            refreshView.setPullLoadEnable(false)
        }
    }

    private fun beginLoadData() {
        mViewModel.getCashHistories()
    }


    /**
     * Handles the first page and replaces any existing rows. Both spinners are stopped even when
     * data is null.
     */
    private fun handleCashHistoriesData(data: CashHistories?) {
        launch(Dispatchers.Main) {
            refreshView.stopRefresh()
            refreshView.stopLoadMore()
            data?.let {
                currentAccountValue.text = it.user_account.mobile_phone
                remainingTimeValue.text = it.user_account.coin_available_info
                // A full page (20 items) means more data may follow
                if (it.transactions != null && it.transactions!!.isNotEmpty() && it.transactions!!.size >= 20) {
                    mAdapter.setData(it.transactions)
                    refreshView.setPullRefreshEnable(true)
                    refreshView.setPullLoadEnable(true)
                } else {
                    mAdapter.setData(it.transactions)
                    refreshView.setPullRefreshEnable(true)
                    refreshView.setNoMoreData(true)
                }
            }
        }
    }

    /**
     * Handles later pages in the same way but appends rows with addAllData instead of replacing
     * them. A page shorter than 20 items ends paging.
     */
    private fun handleCashHistoriesMoreData(data: CashHistories?) {
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        data?.let {
            if (it.transactions != null && it.transactions!!.isNotEmpty() && it.transactions!!.size >= 20) {
                mAdapter.addAllData(it.transactions)
                refreshView.setPullRefreshEnable(true)
                refreshView.setPullLoadEnable(true)
            } else {
                mAdapter.addAllData(it.transactions)
                refreshView.setPullRefreshEnable(true)
                refreshView.setNoMoreData(true)
            }
        }
    }



    /**
     * After a failure, refresh stays available but load-more is turned off. The adapter's error
     * view retries through the same login check as a pull-to-refresh.
     */
    override fun handleFailure(failure: Failure?) {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)
        handleRequestFailure(failure)
        mAdapter.showErrorView {
            refreshDataByLoginState()
        }
    }


    /**
     * Sets the fixed title, and the close button finishes the activity.
     */
    private fun initListener() {
        titleTextView.text = "充值消费明细"
        closeBtn.setNoDoubleClickCallback { finish() }
    }


}
