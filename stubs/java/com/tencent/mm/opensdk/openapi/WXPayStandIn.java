// Stand-in for WeChat and its OpenSDK handle (the implementation behind IWXAPI that WXAPIFactory.createWXAPI returns).
// WeChat Pay is a billing service: here WeChat is installed and supported, and a pay request is answered by starting
// the app's <package>.wxapi.WXPayEntryActivity with the answer in its intent extras, as WeChat does. The answer is
// "cancelled by the user" (errCode -2, nothing paid) unless a test has called payNextOrder(), which makes only the
// next answer paid (errCode 0). A request for another app id than the registered one is answered with errCode -1.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.atomic.AtomicBoolean;

public final class WXPayStandIn implements IWXAPI {

    /** The API level this WeChat reports: the lowest level that supports WeChat Pay. */
    public static final int PAY_SUPPORTED_API = 0x22000001;

    private static final String EXTRA_COMMAND = "wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final String EXTRA_ERR_STR = "wxapi_err_str";
    private static final String EXTRA_PREPAY_ID = "wxapi_prepay_id";

    private static final AtomicBoolean payNext = new AtomicBoolean(false);

    /** For tests: the next pay request is answered as paid (errCode 0); later ones are cancelled again. */
    public static void payNextOrder() {
        payNext.set(true);
    }

    private final Context context;
    private String appId;

    WXPayStandIn(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return appId != null && !appId.isEmpty();
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true in this stub, unlike the OpenSDK, which reports whether WeChat is actually
        // on the device.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // A fixed level in this stub; the OpenSDK reads the level from the installed WeChat.
        return PAY_SUPPORTED_API;
    }

    /** Only pay requests are understood; one with a missing field is refused (false) and gets no answer. */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq) || !req.checkArgs()) {
            return false;
        }
        PayReq pay = (PayReq) req;
        int errCode;
        String errStr = null;
        if (!pay.appId.equals(appId)) {
            errCode = -1;
            errStr = "app id " + pay.appId + " is not the registered app id";
        } else if (payNext.getAndSet(false)) {
            errCode = 0;
        } else {
            errCode = -2;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_ERR_STR, errStr);
        intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
        // WeChat answers after the app's call has returned.
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
        return true;
    }

    /** Hands the answer carried by intent to handler.onResp; false when the intent carries none. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        handler.onResp(resp);
        return true;
    }
}
