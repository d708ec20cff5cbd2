/*
 * Runs an Alipay payment off the main thread and reports its outcome to a PayListener on the main
 * thread. startAliPay stores the listener, then a new thread calls PayTask.payV2 and posts the
 * returned map to a main-looper Handler, which wraps it in AlipayResult and maps its resultStatus
 * to exactly one listener callback.
 */
package com.dalvator.agencystudent.features.pay.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.dalvator.common.utils.Logger

class AliPay {
    companion object{
        const val PAY_ERROR = 1
        const val PAY_NETWORK_ERROR = 2
        const val RESULT_ERROR = 3//结果解析错误
        const val PAY_DEALING = 4//正在处理中
        const val PAY_OTHER_ERROR=5//其他错误
    }

    var payListener: PayListener?=null

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread sent
     * the message.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            val resultBean= AlipayResult(msg.obj as Map<String, String>)
            val status=resultBean.resultStatus
            if(payListener==null)return
            // A null or empty status gives RESULT_ERROR; an unlisted code such as 6004 reaches
            // else and is passed as the message with PAY_OTHER_ERROR.
            if (status==null||status.isEmpty()){
                Logger.e("支付宝支付结果解析错误")
                payListener!!.onPayError(RESULT_ERROR,"结果解析错误")
                return
            }
            when(status) {
                "9000" -> payListener!!.onPaySuccess()//支付成功
                "8000" -> //支付结果确认中
                    payListener!!.onPayError(PAY_DEALING,"正在处理结果中")
                "4000" -> {
                    Logger.e("订单支付失败")
                    payListener!!.onPayError(PAY_ERROR,"订单支付失败")
                }
                "6001" -> payListener!!.onPayCancel()
                "6002" -> payListener!!.onPayError(PAY_NETWORK_ERROR,"网络连接出错")
                else-> payListener!!.onPayError(PAY_OTHER_ERROR,status)
            }
        }
    }

    fun startAliPay(context: Activity, orderInfo: String, listener: PayListener){
        payListener=listener

        val payRunnable: Runnable = object: Runnable {
            override fun run() {
                val alipay: PayTask = PayTask(context)
                // payV2 blocks until the payment flow finishes, which is why it runs on the thread
                // started below.
                val result: Map<String, String> = alipay.payV2(orderInfo,true)

                val msg= Message()
                msg.obj=result
                mHandler.sendMessage(msg)
            }
        }
        Thread(payRunnable).start()
    }
}
