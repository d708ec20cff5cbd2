// Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq (WeChat OpenSDK): a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** The command, one of ConstantsAPI.COMMAND_*. */
    public abstract int getType();

    /** Whether every field the command needs is filled. */
    public abstract boolean checkArgs();
}
