package com.dalvator.agencystudent.features.profile.device

import io.agora.rtc.IRtcEngineEventHandler

/**
 * Receiver of the last-mile network test results that MyEngineEventHandler forwards.
 */
interface TestNetworkEventHandler {
    /**
     * The quality level the engine reports after its last-mile test.
     */
    fun onLastmileQuality(quality: Int)

    /**
     * Nullable: the result may come without data.
     */
    fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult?)
}
