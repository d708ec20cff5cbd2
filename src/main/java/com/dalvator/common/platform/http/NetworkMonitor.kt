/*
 * Tracks whether the device can actually reach the outside web, not merely whether a network is
 * attached. Merlin delivers bind, connect and disconnect events; each handler launches a coroutine
 * on one dedicated thread that asks MerlinsBeard to probe HTTP_TEST_URL and stores the answer in
 * realNetwork, which available() returns. Call bind() or init() so that events start arriving;
 * init() also reports the first probe result on the main dispatcher and, when offline, uses retry
 * to report again on a later connect.
 */
package com.dalvator.common.platform.http

import com.dalvator.common.BaseCommonContext
import com.novoda.merlin.Bindable
import com.novoda.merlin.Connectable
import com.novoda.merlin.Disconnectable
import com.novoda.merlin.Endpoint
import com.novoda.merlin.Merlin
import com.novoda.merlin.MerlinsBeard
import com.novoda.merlin.NetworkStatus
import com.novoda.merlin.ResponseCodeValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

/**
 * 网络连接存在时，也可能无法真实访问外网
 * 因此使用[Merlin] + [MerlinsBeard]，通过向[HTTP_TEST_URL]发送HTTP请求进行连通检测，
 * 响应码为200时视为网络可用
 */
object NetworkMonitor : Connectable, Disconnectable, Bindable {

    const val HTTP_TEST_URL = "https://hm.baidu.com"

    /**
     * Built on first use, so BaseCommonContext.appContext must be set by then. All three callback
     * kinds are enabled so the register calls below are accepted; only status 200 counts as
     * reachable, so a 301 or 204 reply reads as no access.
     */
    private val merlin by lazy {
        Merlin.Builder().run {
            withEndpoint(Endpoint.from(HTTP_TEST_URL))
            withResponseCodeValidator(ResponseCodeValidator {
                it == 200
            })
            withDisconnectableCallbacks()
            withBindableCallbacks()
            withConnectableCallbacks()
            build(BaseCommonContext.appContext)
        }
    }
    /**
     * Probes run one at a time on this thread, keeping blocking network checks off the main
     * thread.
     */
    private val httpRequestContext = newSingleThreadContext("NetworkMonitorChecker")
    internal val merlinsBeard by lazy {
        MerlinsBeard.Builder().run {
            withEndpoint(Endpoint.from(HTTP_TEST_URL))
            withResponseCodeValidator(ResponseCodeValidator { it == 200 })
            build(BaseCommonContext.appContext)
        }
    }

    /**
     * 实际上是否能够网络访问
     */
    private var realNetwork = false

    /**
     * Listeners are registered before merlin.bind() so the initial onBind reaches this object.
     */
    fun bind() {
        merlin.registerConnectable(this)
        merlin.registerBindable(this)
        merlin.registerDisconnectable(this)
        merlin.bind()
    }

    fun unBind() {
        merlin.unbind()
    }

    fun unregisterConnectAble(connectAble: Connectable) {
        merlin.clearConnectable(connectAble)
    }

    fun unregisterDisconnectAble(disConnectAble: Disconnectable) {
        merlin.clearDisconnectable(disConnectAble)
    }

    fun registerConnectAble(connectAble: Connectable) {
        merlin.registerConnectable(connectAble)
    }

    fun registerDisconnectAble(disConnectAble: Disconnectable) {
        merlin.registerDisconnectable(disConnectAble)
    }

    /**
     * Connect, disconnect and bind events all re-probe instead of trusting the event itself.
     */
    override fun onConnect() {
        GlobalScope.launch(context = httpRequestContext) {
            realNetwork = merlinsBeard.hasInternetAccess()
        }
    }

    override fun onDisconnect() {
        GlobalScope.launch(context = httpRequestContext) {
            realNetwork = merlinsBeard.hasInternetAccess()
        }
    }

    override fun onBind(networkStatus: NetworkStatus?) {
        GlobalScope.launch(context = httpRequestContext) {
            realNetwork = merlinsBeard.hasInternetAccess()
        }
    }

    /**
     * Holds the last stored probe result and stays false until a probe has set it.
     */
    fun available(): Boolean {
        return realNetwork
    }

    fun init(callback: suspend ((networkAvailable: Boolean) -> Unit)) {
        merlin.registerBindable(object : Bindable {
            override fun onBind(networkStatus: NetworkStatus?) {
                GlobalScope.launch(context = httpRequestContext) {
                    realNetwork = merlinsBeard.hasInternetAccess()
                    // retry is armed before the callback, so the caller first receives false and
                    // then the next connect's result.
                    if (!realNetwork) {
                        retry(callback)
                    }
                    withContext(Dispatchers.Main) {
                        callback.invoke(available())
                    }
                }
            }

        })
        merlin.bind()
    }

    /**
     * 网络不可用时，在下次连接时重新检测并回调
     */
    internal fun retry(callback: suspend ((networkAvailable: Boolean) -> Unit)) {
        // Each call adds a new Connectable that nothing here clears, so every later connect
        // reinvokes the callback.
        merlin.registerConnectable(object : Connectable {
            override fun onConnect() {
                GlobalScope.launch(context = httpRequestContext) {
                    realNetwork = merlinsBeard.hasInternetAccess()
                    withContext(Dispatchers.Main) {
                        callback.invoke(available())
                    }
                }
            }

        })
    }
}
