/*
 * Inherits all WeChat callback handling from WXCallbackActivity, adding nothing of its own.
 */
package com.dalvator.common.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
