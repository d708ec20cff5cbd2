// Stand-in for com.tencent.mm.opensdk.modelpay.PayReq (WeChat OpenSDK): a WeChat Pay request made from the order the
// app's server prepared. Only the members the app uses are here.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public boolean checkArgs() {
        return filled(appId) && filled(partnerId) && filled(prepayId) && filled(packageValue)
                && filled(nonceStr) && filled(timeStamp) && filled(sign);
    }

    private static boolean filled(String value) {
        return value != null && !value.isEmpty();
    }
}
