// Stand-in for com.tencent.mm.opensdk.constants.ConstantsAPI (WeChat OpenSDK, com.tencent.mm.opensdk:wechat-sdk-android):
// the command type of a pay request and of its response. Only the members the app uses are here.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
