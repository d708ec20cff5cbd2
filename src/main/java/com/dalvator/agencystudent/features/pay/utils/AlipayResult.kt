/*
 * Copies the resultStatus, memo and result entries of an Alipay result map into read-only
 * properties; a null map or a missing key leaves that property null.
 */
package com.dalvator.agencystudent.features.pay.utils

class AlipayResult(rawResult: Map<String,String>?) {

    /**
     * 9000	订单支付成功
     * 8000	正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
     * 4000	订单支付失败
     * 5000	重复请求
     * 6001	用户中途取消
     * 6002	网络连接出错
     * 6004	支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
     * 其它	其它支付错误
     */

    var resultStatus:String?=null
        private set
    var memo:String?=null
        private set
    var result:String?=null
        private set

    init {
        if (rawResult!=null){
            // Keys other than the three known names are ignored.
            for (key in rawResult.keys){
                when(key){
                    "resultStatus"->resultStatus=rawResult[key]
                    "memo"->memo=rawResult[key]
                    "result"->result=rawResult[key]
                }
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
