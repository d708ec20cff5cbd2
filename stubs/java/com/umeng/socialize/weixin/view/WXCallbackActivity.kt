// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng share SDK (WeChat callback screen):
// WeChat opens it to return a share or login result. No WeChat client talks to this app here, so it has nothing to
// hand on and closes at once.
package com.umeng.socialize.weixin.view

import android.app.Activity
import android.os.Bundle

open class WXCallbackActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
