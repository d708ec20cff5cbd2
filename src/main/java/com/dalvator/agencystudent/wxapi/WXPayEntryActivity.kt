/*
 * Receives WeChat SDK callbacks and passes payment results on to WXPay. Both onCreate and
 * onNewIntent hand the intent to WXPay's API, and if getWXApi returns null nothing is handled.
 * Only pay-type responses are forwarded, and each one also closes the activity.
 */
package com.dalvator.agencystudent.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalvator.agencystudent.features.pay.utils.WXPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXPay.instance.getWXApi()?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Stores the new intent so that later calls to getIntent return it instead of the intent
        // that created the activity.
        setIntent(intent)

        WXPay.instance.getWXApi()?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {}

    override fun onResp(baseResp: BaseResp?) {
        baseResp?.let {
            // Any response that is not a payment is ignored and leaves the activity open.
            if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                WXPay.instance.onResp(baseResp.errCode, baseResp.errStr)
                finish()
            }
        }

    }
}
