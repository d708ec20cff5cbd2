// Stand-in for com.alibaba.android.arouter.facade.callback.NavCallback (com.alibaba:arouter-api): what a navigation
// reports: the route was found, was not found (lost), or its Activity was started (arrival).
package com.alibaba.android.arouter.facade.callback

import com.alibaba.android.arouter.facade.Postcard

/**
 * ARouter's NavCallback also has onInterrupt. This one has none, as no interceptor runs here.
 */
abstract class NavCallback {

    open fun onFound(postcard: Postcard) {}

    open fun onLost(postcard: Postcard) {}

    abstract fun onArrival(postcard: Postcard)
}
