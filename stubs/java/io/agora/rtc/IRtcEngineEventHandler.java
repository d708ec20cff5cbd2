// Stand-in for io.agora.rtc.IRtcEngineEventHandler (Agora RTC SDK, io.agora.rtc:full-sdk): the callbacks an RtcEngine
// reports through, each empty here so a handler overrides only what it needs, and the report types they carry. Only
// the callbacks and fields the app uses are here; RtcEngine.java says when each one is called.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class ClientRole {
        public static final int CLIENT_ROLE_BROADCASTER = Constants.CLIENT_ROLE_BROADCASTER;
        public static final int CLIENT_ROLE_AUDIENCE = Constants.CLIENT_ROLE_AUDIENCE;
    }

    /** Statistics of the call, every two seconds. */
    public static class RtcStats {
        /** Users in the channel, this one included. */
        public int users;
        /** Delay to the media network, in ms. */
        public int lastmileDelay;
    }

    /** What this user sent of its video in the last two seconds. */
    public static class LocalVideoStats {
        /** kbps. */
        public int sentBitrate;
        /** frames per second. */
        public int sentFrameRate;
    }

    /** What this user sent of its audio in the last two seconds. */
    public static class LocalAudioStats {
        /** kbps. */
        public int sentBitrate;
    }

    /** What this user received of one remote user's video in the last two seconds. */
    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        /** kbps. */
        public int receivedBitrate;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
        /** percent. */
        public int packetLossRate;
        /** Constants.VIDEO_STREAM_HIGH or VIDEO_STREAM_LOW. */
        public int rxStreamType;
        /** ms frozen in the call so far. */
        public int totalFrozenTime;
        /** percent of the call frozen. */
        public int frozenRate;
    }

    /** What this user received of one remote user's audio in the last two seconds. */
    public static class RemoteAudioStats {
        public int uid;
        /** 1 excellent, 2 good, 3 poor, 4 bad, 5 very bad, 6 down. */
        public int quality;
        public int networkTransportDelay;
        public int jitterBufferDelay;
        /** percent. */
        public int audioLossRate;
        public int numChannels;
        public int receivedSampleRate;
        /** kbps. */
        public int receivedBitrate;
        public int totalFrozenTime;
        public int frozenRate;
    }

    /** One speaker of a volume indication; uid 0 is this user. */
    public static class AudioVolumeInfo {
        public int uid;
        /** 0 to 255. */
        public int volume;
    }

    /** Result of RtcEngine.startLastmileProbeTest. */
    public static class LastmileProbeResult {

        /** One direction of the probe. */
        public static class LastmileProbeOneWayResult {
            /** percent. */
            public int packetLossRate;
        }

        public LastmileProbeOneWayResult uplinkReport = new LastmileProbeOneWayResult();
        public LastmileProbeOneWayResult downlinkReport = new LastmileProbeOneWayResult();
        /** Round-trip time in ms. */
        public int rtt;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason: 0 the user left, 1 dropped, 2 became an audience member. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    /** state: 0 stopped, 1 recording, 2 encoding, 3 failed. */
    public void onLocalAudioStateChanged(int state, int error) {
    }

    /** state: 0 stopped, 1 capturing, 2 encoding, 3 failed. */
    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    /** state: 0 stopped, 1 starting, 2 decoding, 3 frozen, 4 failed. */
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    /** state: 0 stopped, 1 starting, 2 decoding, 3 frozen, 4 failed. */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
    }

    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    /** uid 0 is this user; qualities as in RemoteAudioStats.quality, 0 unknown. */
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onLocalAudioStats(LocalAudioStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onLastmileProbeResult(LastmileProbeResult result) {
    }
}
