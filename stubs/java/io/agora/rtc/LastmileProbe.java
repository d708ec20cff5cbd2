// Part of the stand-in for the Agora RTC engine (see RtcEngine.java): the last-mile probe. The served SDK measures
// the link to its media network; here the media network is in this process, so the probe measures the loopback link
// it runs over: it sends numbered UDP packets to an echo socket on 127.0.0.1 and counts what comes back, for the
// round-trip time (rounded up to whole ms) and the loss of each direction. The quality follows from loss and delay.
package io.agora.rtc;

import io.agora.rtc.internal.LastmileProbeConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

final class LastmileProbe {

    static final int QUALITY_EXCELLENT = 1;
    static final int QUALITY_DOWN = 6;

    private static final int PACKETS = 20;
    private static final int PACKET_SIZE = 1200;
    private static final int TIMEOUT_MS = 200;

    final int quality;
    final IRtcEngineEventHandler.LastmileProbeResult result = new IRtcEngineEventHandler.LastmileProbeResult();

    private LastmileProbe(int quality) {
        this.quality = quality;
    }

    /**
     * 1 excellent, 2 good, 3 poor, 4 bad, 5 very bad, 6 down, from the loss in percent and the round-trip time in ms.
     */
    static int quality(int lossPercent, int rttMs) {
        if (lossPercent >= 100) return QUALITY_DOWN;
        if (lossPercent <= 1 && rttMs <= 100) return QUALITY_EXCELLENT;
        if (lossPercent <= 3 && rttMs <= 200) return 2;
        if (lossPercent <= 8 && rttMs <= 400) return 3;
        if (lossPercent <= 15 && rttMs <= 800) return 4;
        return 5;
    }

    /** Blocks while the packets go back and forth, at most PACKETS * TIMEOUT_MS. */
    static LastmileProbe run(LastmileProbeConfig config) {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket echo = new DatagramSocket(0, loopback);
             DatagramSocket client = new DatagramSocket(0, loopback)) {
            echo.setSoTimeout(TIMEOUT_MS);
            client.setSoTimeout(TIMEOUT_MS);
            int echoed = 0;
            int received = 0;
            long rttNanos = 0;
            byte[] out = new byte[PACKET_SIZE];
            byte[] in = new byte[PACKET_SIZE];
            for (int seq = 0; seq < PACKETS; seq++) {
                ByteBuffer.wrap(out).putInt(seq).putLong(System.nanoTime());
                client.send(new DatagramPacket(out, out.length, loopback, echo.getLocalPort()));
                DatagramPacket up = new DatagramPacket(in, in.length);
                try {
                    echo.receive(up);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                echo.send(new DatagramPacket(up.getData(), up.getLength(), up.getSocketAddress()));
                echoed++;
                DatagramPacket down = new DatagramPacket(in, in.length);
                try {
                    client.receive(down);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                ByteBuffer reply = ByteBuffer.wrap(down.getData());
                if (reply.getInt() == seq) {
                    rttNanos += System.nanoTime() - reply.getLong();
                    received++;
                }
            }
            int uplinkLoss = (PACKETS - echoed) * 100 / PACKETS;
            int downlinkLoss = echoed == 0 ? 100 : (echoed - received) * 100 / echoed;
            int rtt = received == 0 ? 0 : (int) Math.ceil(rttNanos / (double) received / 1_000_000d);
            int loss = Math.max(config.probeUplink ? uplinkLoss : 0, config.probeDownlink ? downlinkLoss : 0);
            LastmileProbe probe = new LastmileProbe(received == 0 ? QUALITY_DOWN : quality(loss, rtt));
            // Only rtt and the two loss rates are filled in. The probe state and the jitter and
            // available bandwidth of each direction keep their defaults, though the Agora SDK also
            // reports them.
            probe.result.rtt = rtt;
            probe.result.uplinkReport.packetLossRate = config.probeUplink ? uplinkLoss : 0;
            probe.result.downlinkReport.packetLossRate = config.probeDownlink ? downlinkLoss : 0;
            return probe;
        } catch (IOException e) {
            LastmileProbe probe = new LastmileProbe(QUALITY_DOWN);
            probe.result.uplinkReport.packetLossRate = 100;
            probe.result.downlinkReport.packetLossRate = 100;
            return probe;
        }
    }
}
