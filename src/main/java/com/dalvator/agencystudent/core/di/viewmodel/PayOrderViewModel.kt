/*
 * Fetches payment orders, paged transaction, recharge and cash-history lists, charge options and
 * the account balance through PayOrderService, and publishes each result in its own
 * MutableLiveData for observers. Each public method hands a service call to httpRequest along with
 * two lambdas: one passes non-null data to a private handler, and the other posts a Failure. The
 * three paged lists share one page counter. A first-page method resets it to 1, and each matching
 * More method increments it before asking for the next page. First and later pages go to separate
 * LiveData fields.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalvator.agencystudent.bean.CashChargeOptions
import com.dalvator.agencystudent.bean.CashHistories
import com.dalvator.agencystudent.bean.ConsumptionRecordEntity
import com.dalvator.agencystudent.bean.OrderByAliPayEntity
import com.dalvator.agencystudent.bean.OrderByWechatPayEntity
import com.dalvator.agencystudent.bean.RechargeRecordData
import com.dalvator.agencystudent.bean.RechargeRecordEntity
import com.dalvator.agencystudent.bean.TransactionData
import com.dalvator.agencystudent.bean.UserAccount
import com.dalvator.agencystudent.core.di.service.PayOrderService
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest

/**
 * The service comes in through the constructor, and every network call in the class goes through
 * it.
 */
class PayOrderViewModel constructor(private val service: PayOrderService) : BaseViewModel() {

    /**
     * Ali and Wechat orders post their results to separate fields, but both methods post their
     * errors to payOrderFailure.
     */
    var payOrderByAliPay = MutableLiveData<OrderByAliPayEntity>()
    var payOrderByWechat = MutableLiveData<OrderByWechatPayEntity>()
    var payOrderFailure = MutableLiveData<Failure>()
    /**
     * The first consumption page posts the whole entity, while later pages post only its
     * transactions list to mTransactionMoreData.
     */
    var mTransactionData = MutableLiveData<ConsumptionRecordEntity>()
    var mTransactionMoreData = MutableLiveData<List<TransactionData>>()
    var mRechargeRecordData = MutableLiveData<RechargeRecordEntity>()
    var mRechargeRecordMoreData = MutableLiveData<List<RechargeRecordData>>()
    var mCashHistoriesData = MutableLiveData<CashHistories>()
    /**
     * Unlike the other More fields, this one holds a whole CashHistories object rather than a list
     * of rows.
     */
    var mCashHistoriesMoreData = MutableLiveData<CashHistories>()
    var mCashOptionsData = MutableLiveData<CashChargeOptions>()
    /**
     * Only getCashChargeOptionsData posts here; the paged list and balance methods call
     * handleFailure instead.
     */
    var mCashOptionsFailure = MutableLiveData<Failure>()
    var userAccountSuccess = MutableLiveData<UserAccount>()
    /**
     * One counter serves the consumption, recharge and cash-history lists, so the page a More call
     * requests depends on whichever list last reset or advanced it. For example, getCashHistories
     * followed by getRechargeRecordListMore asks for recharge page 2.
     */
    private var mCurrentPage: Int = 1

    /**
     * targetUser defaults to null and is passed to the service unchanged. A null success body
     * posts nothing, so neither payOrderByAliPay nor payOrderFailure changes.
     */
    fun getPayOrderByAli(cashAmount: Long, targetUser: String? = null) {
        httpRequest({ service.getPayOrderByAli(cashAmount, targetUser) },
                { data: OrderByAliPayEntity? ->
                    data?.let {
                        handlePayOrderByAliSuccess(data)
                    }
                },
                { error: Failure ->
                    handlePayOrderFailure(error)
                })
    }

    /**
     * Follows the same flow as the Ali method, passing the optional courseSchedules array to the
     * service as well; results go to payOrderByWechat.
     */
    fun getPayOrderByWechat(cashAmount: Long, targetUser: String? = null, courseSchedules: Array<String>? = null) {
        httpRequest({ service.getPayOrderByWechat(cashAmount, targetUser, courseSchedules) },
                { data: OrderByWechatPayEntity? ->
                    data?.let { handlePayOrderByWechatSuccess(data) }
                },
                { error: Failure ->
                    handlePayOrderFailure(error)
                })
    }


    // page size is 20 for all paged lists
    fun getConsumptionRecordList(transactionType: String, courseScheduleID: String? = null) {
        // Resetting to 1 starts the list over, so later calls to getConsumptionRecordListMore
        // request pages 2, 3 and so on.
        mCurrentPage = 1
        httpRequest({
            service.getConsumptionRecordList(
                    mCurrentPage.toString(),
                    20.toString(),
                    transactionType, courseScheduleID
            )
        },
                { data: ConsumptionRecordEntity? ->
                    data?.let {
                        handleConsumptionRecordsSuccess(data)
                    }
                },
                { error: Failure ->
                    handleFailure(error)
                })
    }

    fun getConsumptionRecordListMore(transactionType: String, courseScheduleID: String? = null) {
        // The counter is incremented before the request reads it, so the first More call after a
        // reset asks for page 2.
        mCurrentPage++
        httpRequest({
            service.getConsumptionRecordList(
                    mCurrentPage.toString(),
                    20.toString(),
                    transactionType, courseScheduleID
            )
        },
                { data: ConsumptionRecordEntity? ->
                    data?.let {
                        handleConsumptionRecordMoreSuccess(data)
                    }
                },
                { error: Failure ->
                    handleFailure(error)
                })
    }

    fun getRechargeRecordList() {
        mCurrentPage = 1
        // The page number, the page size 20 and the fixed value "4" are all sent as strings.
        httpRequest({ service.getRechargeRecordList(mCurrentPage.toString(), "${20}","4") },
                { data: RechargeRecordEntity? ->
                    data?.let { handleRechargeRecordsSuccess(data) }
                },
                { error: Failure ->
                    handleFailure(error)
                })
    }

    /**
     * Later pages are posted to mRechargeRecordMoreData, so they are added after the rows shown.
     */
    fun getRechargeRecordListMore() {
        mCurrentPage++
        httpRequest({ service.getRechargeRecordList(mCurrentPage.toString(), "${20}","4") },
                { data: RechargeRecordEntity? ->
                    data?.let { handleRechargeRecordMoreSuccess(data) }
                },
                { error: Failure ->
                    handleFailure(error)
                })
    }

    /**
     * Starts the cash history list at page 1 and posts it to mCashHistoriesData.
     */
    fun getCashHistories() {
        mCurrentPage = 1
        httpRequest({ service.getCashHistories(mCurrentPage.toString(), "${20}") },
                { data: CashHistories? ->
                    data?.let { handleCashHistoriesSuccess(data) }
                },
                { error: Failure ->
                    handleFailure(error)
                })
    }

    /**
     * Later pages are posted to mCashHistoriesMoreData, so they are added after the rows shown.
     */
    fun getCashHistoriesMoreData() {
        mCurrentPage++
        httpRequest({ service.getCashHistories(mCurrentPage.toString(), "${20}") },
                { data: CashHistories? ->
                    data?.let { handleCashHistoriesMoreSuccess(data) }
                },
                { error: Failure ->
                    handleFailure(error)
                })
    }

    /**
     * The success lambda resolves to the handleCashHistoriesMoreSuccess overload that takes
     * CashChargeOptions, so results land in mCashOptionsData. Errors go straight to
     * mCashOptionsFailure, and mCurrentPage is not touched.
     */
    fun getCashChargeOptionsData() {
        httpRequest({ service.getCashChargeOptionsData() },
                { data: CashChargeOptions? ->
                    data?.let { handleCashHistoriesMoreSuccess(data) }
                },
                { error: Failure ->
                    mCashOptionsFailure.value = error
                })
    }

    /**
     * Balance results go to userAccountSuccess; a null body posts nothing.
     */
    fun getAccountBalance() {
        httpRequest({ service.getAccountBalance() },
                { data: UserAccount? ->
                    data?.let { handleAccountBalanceSuccess(data) }
                },
                { error: Failure ->
                    handleFailure(error)
                })
    }

    private fun handleAccountBalanceSuccess(userAccount: UserAccount) {
        userAccountSuccess.value = userAccount
    }

    /**
     * Kotlin picks this overload by argument type: this one takes CashChargeOptions and fills
     * mCashOptionsData, while the other takes CashHistories and fills mCashHistoriesMoreData.
     */
    private fun handleCashHistoriesMoreSuccess(cashHistories: CashChargeOptions) {
        mCashOptionsData.value = cashHistories
    }

    private fun handleCashHistoriesSuccess(cashHistories: CashHistories) {
        mCashHistoriesData.value = cashHistories
    }

    private fun handleCashHistoriesMoreSuccess(cashHistories: CashHistories) {
        mCashHistoriesMoreData.value = cashHistories
    }

    /**
     * Only the transactions list is posted, so observers of later pages never see the entity's
     * other fields.
     */
    private fun handleConsumptionRecordMoreSuccess(consumptionRecordEntity: ConsumptionRecordEntity) {
        mTransactionMoreData.value = consumptionRecordEntity.transactions
    }

    private fun handleConsumptionRecordsSuccess(consumptionRecordEntity: ConsumptionRecordEntity) {
        mTransactionData.value = consumptionRecordEntity
    }

    private fun handleRechargeRecordsSuccess(rechargeRecordEntity: RechargeRecordEntity) {
        mRechargeRecordData.value = rechargeRecordEntity
    }

    /**
     * As with consumption records, only the rows of a later recharge page are posted.
     */
    private fun handleRechargeRecordMoreSuccess(rechargeRecordEntity: RechargeRecordEntity) {
        mRechargeRecordMoreData.value = rechargeRecordEntity.transactions
    }

    /**
     * Both payment methods share this field, so an observer of payOrderFailure cannot tell from
     * the value alone which payment failed.
     */
    private fun handlePayOrderFailure(error: Failure) {
        payOrderFailure.value = error
    }

    private fun handlePayOrderByAliSuccess(data: OrderByAliPayEntity) {
        payOrderByAliPay.value = data
    }

    private fun handlePayOrderByWechatSuccess(data: OrderByWechatPayEntity) {
        payOrderByWechat.value = data
    }

}
