/*
 * Starts a WeChat payment through the IWXAPI held by one lazily created instance and relays the
 * result to a PayListener. startWXPay stores the listener and registers the order's app id, then
 * either fails with WEIXIN_VERSION_LOW or sends a PayReq built from the order fields. onResp is
 * not called here; it takes the response code, fires one callback and then clears the listener, so
 * a later response finds none.
 */
package com.dalvator.agencystudent.features.pay.utils

import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.OrderByWechatPayEntity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPay private constructor(){

    companion object{
        val instance: WXPay by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            WXPay()
        }

        var WEIXIN_VERSION_LOW=1
            private set

        var PAY_PARAMETERS_ERROE=2
            private set

        var PAY_ERROR = 3
            private set
    }

    val context=StudentApplication.application

    var payListener:PayListener?=null

    private var mIWXAPI: IWXAPI? = null

    fun getWXApi():IWXAPI?{
        return mIWXAPI
    }

    /**
     * Creates a new IWXAPI on every payment, replacing any earlier one, and registers the given
     * app id.
     */
    private fun init(appId:String){
        mIWXAPI= WXAPIFactory.createWXAPI(context,null)
        mIWXAPI?.registerApp(appId)
    }

    fun startWXPay(orderData: OrderByWechatPayEntity, listener: PayListener) {
        payListener=listener
        init(orderData.data.appid)
        if (!checkWx()){
            if (payListener!=null)payListener!!.onPayError(
                WEIXIN_VERSION_LOW,"未安装微信或者微信版本过低")
            return
        }

        val req = PayReq()
        req.appId = orderData.data.appid
        req.partnerId = orderData.data.partnerid
        req.prepayId = orderData.data.prepayid
        req.packageValue = orderData.data.packageName
        req.nonceStr = orderData.data.noncestr
        req.timeStamp = orderData.data.timestamp
        req.sign = orderData.data.sign

        mIWXAPI?.sendReq(req)
    }

    //判断是否支持微信支付
    private fun checkWx(): Boolean {
        // Passes only if the package scan and the SDK's own install check both succeed and the
        // supported API level is at least the given constant.
        return weixinAppIsInstalled()&&mIWXAPI!!.isWXAppInstalled&&mIWXAPI!!.wxAppSupportAPI >= 0x22000001
    }
    //判断当前设备是否安装微信
    private fun weixinAppIsInstalled():Boolean{
        val info=context.packageManager.getInstalledPackages(0)
        var isInstalled=false
        if (info!=null){
            for (i in info.indices){
                if (info[i].packageName == "com.tencent.mm"){
                    isInstalled=true
                    break
                }
            }
        }
        return isInstalled
    }

    fun onResp(error_code:Int, message:String?){
        if (payListener==null)return
        // 0 calls success, -1 error, -2 cancel; any other code calls nothing but still clears the
        // listener below.
        when(error_code){
            0->if (payListener!=null)payListener!!.onPaySuccess()
            -1->if (payListener!=null)payListener!!.onPayError(PAY_ERROR,message)
            -2->if (payListener!=null)payListener!!.onPayCancel()
        }
        payListener=null
    }
}
