/*
 * Callbacks through which AliPay and WXPay report a payment's outcome.
 */
package com.dalvator.agencystudent.features.pay.utils

interface PayListener {

    //支付成功
    fun onPaySuccess()
    //取消支付
    fun onPayCancel()
    //支付出错
    fun onPayError(error_code:Int,message:String?)
}
