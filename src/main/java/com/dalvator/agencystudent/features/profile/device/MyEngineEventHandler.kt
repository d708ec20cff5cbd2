/*
 * Passes the Agora engine's last-mile quality and probe-result callbacks, after the base handler,
 * to one bound TestNetworkEventHandler; before binding they are dropped.
 */
package com.dalvator.agencystudent.features.profile.device

import io.agora.rtc.IRtcEngineEventHandler

class MyEngineEventHandler : IRtcEngineEventHandler() {
    private var mNetworkEventHandler: TestNetworkEventHandler? = null

    /**
     * Replaces any earlier binding, so only the latest handler gets callbacks.
     */
    fun bindEventHandler(networkHandler: TestNetworkEventHandler) {
        this.mNetworkEventHandler = networkHandler
    }

    override fun onLastmileQuality(quality: Int) {
        super.onLastmileQuality(quality)
        mNetworkEventHandler?.onLastmileQuality(quality)
    }

    override fun onLastmileProbeResult(result: LastmileProbeResult) {
        super.onLastmileProbeResult(result)
        mNetworkEventHandler?.onLastmileProbeResult(result)
    }
}
