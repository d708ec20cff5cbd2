// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK, com.alipay.sdk:alipaysdk-android). Alipay is a billing service:
// here a payment is answered at once with "6001" (the user cancelled, nothing paid) unless a test has called
// AlipayStandIn.payNextOrder(), which makes only the next answer "9000" (paid). An empty order string is answered
// with "4000" (the order could not be paid). Only the members the app calls are here.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    /** Returns the keys resultStatus, memo and result, as the served SDK does. */
    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> {
        val status = when {
            orderInfo.isNullOrEmpty() -> "4000"
            AlipayStandIn.takePaidTurn() -> "9000"
            else -> "6001"
        }
        val memo = when (status) {
            "9000" -> "订单支付成功"
            "4000" -> "订单支付失败"
            else -> "用户中途取消"
        }
        return mapOf("resultStatus" to status, "memo" to memo, "result" to "")
    }
}
