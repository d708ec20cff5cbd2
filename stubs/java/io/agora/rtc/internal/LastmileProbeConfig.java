// Stand-in for io.agora.rtc.internal.LastmileProbeConfig (Agora RTC SDK): what RtcEngine.startLastmileProbeTest
// measures.
package io.agora.rtc.internal;

public class LastmileProbeConfig {
    public boolean probeUplink;
    public boolean probeDownlink;
    /** kbps. */
    public int expectedUplinkBitrate;
    /** kbps. */
    public int expectedDownlinkBitrate;
}
