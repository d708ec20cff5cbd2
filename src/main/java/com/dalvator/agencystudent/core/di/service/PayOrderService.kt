/*
 * Handles payment requests: creating Alipay or WeChat orders for a cash amount, paging through
 * consumption, recharge and balance histories, and fetching charge options and the account
 * balance. Each method builds a parameter set with a PayOrderApi builder and calls the matching
 * endpoint on a proxy created lazily from the injected Retrofit. It returns the raw Response. No
 * state is kept between calls, so the paging position and order results stay with the caller.
 */
package com.dalvator.agencystudent.core.di.service

import com.dalvator.agencystudent.bean.CashChargeOptions
import com.dalvator.agencystudent.bean.CashHistories
import com.dalvator.agencystudent.bean.ConsumptionRecordEntity
import com.dalvator.agencystudent.bean.OrderByAliPayEntity
import com.dalvator.agencystudent.bean.OrderByWechatPayEntity
import com.dalvator.agencystudent.bean.RechargeRecordEntity
import com.dalvator.agencystudent.bean.UserAccount
import com.dalvator.agencystudent.core.di.api.PayOrderApi
import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Description: 订单 支付服务
 */
class PayOrderService(
    private val retrofit: Retrofit
) {
    private val userApi: PayOrderApi by lazy {
        retrofit.create(PayOrderApi::class.java)
    }

    /**
     * 创建订单 阿里支付
     */
    suspend fun getPayOrderByAli(cashAmount: Long, targetUser: String? = null,): Response<HttpEntity<OrderByAliPayEntity>> {
        // Alipay orders are built from the amount and target user only. Unlike the WeChat path, no
        // course schedules are sent, and a null targetUser is forwarded as is.
        val params = PayOrderApi.createOrderParams(cashAmount, targetUser)
        return userApi.createOrderByAlipay(params)
    }

    /**
     * 创建订单 微信支付
     */
    suspend fun getPayOrderByWechat(cashAmount: Long, targetUser: String? = null,
                                    courseSchedules: Array<String>? = null,): Response<HttpEntity<OrderByWechatPayEntity>> {
        // courseSchedules defaults to null and is forwarded with the amount and target user.
        val params = PayOrderApi.createOrderParams(cashAmount, targetUser, courseSchedules)
        return userApi.createOrderByWechat(params)
    }

    /**
     * 获取消费记录
     */
    suspend fun getConsumptionRecordList(page: String, pageSize: String,
                                         transactionType: String,
                                         courseScheduleID: String? = null): Response<HttpEntity<ConsumptionRecordEntity>> {
        // page and pageSize travel as strings. courseScheduleID defaults to null and is forwarded
        // as given.
        val params = PayOrderApi.createConsumptionRecordsParams(page, pageSize, transactionType, courseScheduleID)
        return userApi.getConsumptionRecords(params)
    }

    /**
     * 获取充值记录
     */
    suspend fun getRechargeRecordList(page: String, pageSize: String,
                                      transactionType: String,
                                      ): Response<HttpEntity<RechargeRecordEntity>> {
        val params = PayOrderApi.createRechargeRecordParams(page, pageSize, transactionType)
        return userApi.getRechargeRecords(params)
    }

    /**
     * 获取余额授课记录
     */
    suspend fun getCashHistories(
        page: String, pageSize: String
    ): Response<HttpEntity<CashHistories>> {
        val params = PayOrderApi.createCashHistoriesParams(page, pageSize)
        return userApi.requestCashHistories(params)
    }

    /**
     * 获取余额充值数据
     */
    suspend fun getCashChargeOptionsData(
    ): Response<HttpEntity<CashChargeOptions>> {
        // The builder takes no arguments, so any fields in this request come from the builder, not
        // from this method.
        val params = PayOrderApi.createCashChangeOptions()
        return userApi.requestCashChargeOptions(params)
    }

    /**
     * 获取余额
     */
    suspend fun getAccountBalance(
    ): Response<HttpEntity<UserAccount>> {
        val params = PayOrderApi.createAccountBalanceParams()
        return userApi.getAccountBalance(params)
    }

}
