/*
 * Declares the suspend Retrofit calls for creating pay orders, reading the account balance and
 * transaction histories, and requesting refunds, and builds the form maps they take. A caller
 * first builds a map with one of the companion helpers, each of which starts from
 * StudentBaseApi.createBaseParams so userID, userToken and agencyID are present. The caller then
 * passes that map to the matching method, which posts it to the relative path in the companion
 * constants. Each result is a Response wrapping HttpEntity, so a non-2xx status arrives as a
 * Response rather than an exception, and the caller must check it.
 */
package com.dalvator.agencystudent.core.di.api

import com.dalvator.agencystudent.bean.CashChargeOptions
import com.dalvator.agencystudent.bean.CashHistories
import com.dalvator.agencystudent.bean.ConsumptionRecordEntity
import com.dalvator.agencystudent.bean.HumanRefundEntity
import com.dalvator.agencystudent.bean.OrderByAliPayEntity
import com.dalvator.agencystudent.bean.OrderByWechatPayEntity
import com.dalvator.agencystudent.bean.RechargeRecordEntity
import com.dalvator.agencystudent.bean.RefundEntity
import com.dalvator.agencystudent.bean.UserAccount
import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayOrderApi {

    @FormUrlEncoded
    @POST(GET_ORDER_BY_Weixin_URL)
    suspend fun createOrderByWechat(@FieldMap parameter: Map<String, String>): Response<HttpEntity<OrderByWechatPayEntity>>


    @FormUrlEncoded
    @POST(GET_ORDER_BY_ALIPAY_URL)
    suspend fun createOrderByAlipay(@FieldMap parameter: Map<String, String>): Response<HttpEntity<OrderByAliPayEntity>>

    @FormUrlEncoded
    @POST(GET_CONSUMPTION_RECORDS_URL)
    suspend fun getConsumptionRecords(@FieldMap parameter: Map<String, String>): Response<HttpEntity<ConsumptionRecordEntity>>

    @FormUrlEncoded
    @POST(GET_ACCOUNT_BALANCE)
    suspend fun getAccountBalance(@FieldMap parameter: Map<String, String>): Response<HttpEntity<UserAccount>>

    @FormUrlEncoded
    @POST(GET_RECHARGE_RECORDS_URL)
    suspend fun getRechargeRecords(@FieldMap parameter: Map<String, String>): Response<HttpEntity<RechargeRecordEntity>>

    @FormUrlEncoded
    @POST(GET_REFUND_URL)
    suspend fun requestToRefund(@FieldMap parameter: Map<String, String>): Response<HttpEntity<RefundEntity>>

    @FormUrlEncoded
    @POST(GET_HUMAN_REFUND_URL)
    suspend fun requestHumanRefund(@FieldMap parameter: Map<String, String>): Response<HttpEntity<HumanRefundEntity>>

    @FormUrlEncoded
    @POST(GET_CASH_CHARGE_OPTION_URL)
    suspend fun requestCashChargeOptions(@FieldMap parameter: Map<String, String>): Response<HttpEntity<CashChargeOptions>>

    @FormUrlEncoded
    @POST(GET_CASH_HISTORIES_URL)
    suspend fun requestCashHistories(@FieldMap parameter: Map<String, String>): Response<HttpEntity<CashHistories>>

    companion object {
        // The paths are relative and have no leading slash, so Retrofit appends them to the base
        // URL's path. Only some of them contain a v1 segment, so each path must be kept exactly as
        // written.
        private const val GET_ORDER_BY_ALIPAY_URL =
            "biz_hq/edu/v1/alipay/getAppCashOrder"
        private const val GET_ORDER_BY_Weixin_URL =
            "biz_hq/edu/v1/pay/getAppCashOrder"
        private const val GET_CASH_HISTORIES_URL =
            "biz_hq/edu/v1/trade/getCashHistories"

        private const val GET_CASH_CHARGE_OPTION_URL =
            "biz_hq/edu/v1/trade/getCashChargeOptions"

        private const val GET_ACCOUNT_BALANCE =
            "biz_hq/edu/v1/trade/getUserAccount"
        private const val GET_REFUND_URL =
            "biz_hq/edu/trade/requestToRefund"
        private const val GET_HUMAN_REFUND_URL =
            "biz_hq/edu/trade/requestForHumanRefund"
        private const val GET_RECHARGE_RECORDS_URL =
            "biz_hq/edu/trade/getRechargeRecords"

        private const val GET_CONSUMPTION_RECORDS_URL =
            "biz_hq/edu/trade/getConsumptionRecords"

        private fun createBaseParams() = StudentBaseApi.createBaseParams()
        private fun createBaseBuilder() = StudentBaseApi.createBaseBuilder()

        // Exactly one of two ways of paying is sent: a plain cash amount, or a list of indexed
        // course schedule IDs.
        fun createOrderParams(cashAmount: Long, targetUser: String? = null, schedules: Array<String>? = null): Map<String, String> {
            val parameter = createBaseParams()
            // The "v" field is "1" here, but the cash-history and charge-option builders send "2".
            parameter["v"] = "1"
            // Only null is skipped; an empty string is not null, so it is still sent as an empty
            // purchasedFor field.
            targetUser?.let {
                parameter["purchasedFor"] = it
            }
            // With schedules null or [], cashAmount 500 is sent as "500". With ["a","b"], the
            // fields are courseScheduleIDs[0]=a and courseScheduleIDs[1]=b, and cashAmount is left
            // out entirely.
            if(schedules.isNullOrEmpty()){
                parameter["cashAmount"] = cashAmount.toString()
            } else {
                //指定时间上课
                schedules.forEachIndexed { index, s ->
                    parameter["courseScheduleIDs[${index}]"] = s
                }
            }
            return parameter
        }

        fun createConsumptionRecordsParams(page: String, pageSize: String, transactionType: String, courseScheduleID: String? = null): Map<String, String> {
            val parameter = createBaseParams()
            parameter["page"] = page
            parameter["pageSize"] = pageSize
            parameter["transactionType"] = transactionType
            // Both null and "" leave the field out, so the server never gets an empty
            // courseScheduleID.
            if(!courseScheduleID.isNullOrEmpty()){
                parameter["courseScheduleID"] = courseScheduleID
            }
            return parameter
        }

        fun createAccountBalanceParams(): Map<String, String> {
            return createBaseParams()
        }

        // Gets the same paging fields as the consumption builder but has no schedule filter. Page
        // values are passed through as given strings, not converted.
        fun createRechargeRecordParams(page: String, pageSize: String, transactionType: String): Map<String, String> {
            val parameter = createBaseParams()
            parameter["page"] = page
            parameter["pageSize"] = pageSize
            parameter["transactionType"] = transactionType
            return parameter
        }

        /**
         * @param refundAmount 退款金额，必选参数
         */
        fun createRefundParams(refundAmount: String): Map<String, String> {
            // The amount is sent as the caller's text, with no parsing or formatting done here.
            val parameter = createBaseParams()
            parameter["refundAmount"] = refundAmount
            return parameter
        }

        /**
         * @param contactInfo 联系方式，必选参数
         */
        fun createHumanParams(contactInfo: String): Map<String, String> {
            val parameter = createBaseParams()
            parameter["contactInfo"] = contactInfo
            return parameter
        }

        fun createCashHistoriesParams(page: String, pageSize: String): Map<String, String> {
            val parameter = createBaseParams()
            parameter["v"] = "2"
            // A map cannot hold two equal keys, so the two list items use bracketed index names.
            // The values are fixed and do not depend on the arguments.
            parameter["transactionTypes[0]"] = "4"
            parameter["transactionTypes[1]"] = "6"
            parameter["page"] = page
            parameter["pageSize"] = pageSize
            return parameter
        }

        fun createCashChangeOptions(): Map<String, String> {
            val parameter = createBaseParams()
            parameter["v"] = "2"
            return parameter
        }
    }
}
