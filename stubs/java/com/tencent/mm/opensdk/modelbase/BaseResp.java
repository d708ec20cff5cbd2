// Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp (WeChat OpenSDK): WeChat's answer to a request.
// errCode: 0 done, -1 error, -2 cancelled by the user.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public String errStr;

    /** The command answered, one of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}
