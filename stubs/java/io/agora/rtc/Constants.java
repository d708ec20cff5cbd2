// Stand-in for io.agora.rtc.Constants (Agora RTC SDK, io.agora.rtc:full-sdk). Only the constants the app and the
// in-process engine (RtcEngine.java) use are here, with the SDK's values.
package io.agora.rtc;

public class Constants {

    public static final int LOG_FILTER_DEBUG = 0x080f;

    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_RECONNECTING = 4;
    public static final int CONNECTION_STATE_FAILED = 5;

    public static final int RENDER_MODE_HIDDEN = 1;

    public static final int VIDEO_MIRROR_MODE_ENABLED = 1;

    public static final int VIDEO_STREAM_HIGH = 0;
    public static final int VIDEO_STREAM_LOW = 1;

    public static final int STREAM_FALLBACK_OPTION_AUDIO_ONLY = 2;

    public static final int USER_PRIORITY_HIGH = 50;
}
