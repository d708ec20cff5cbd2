// Stand-in for io.agora.rtc.RtcEngine (Agora RTC SDK, io.agora.rtc:full-sdk). The served engine is native code
// (libagora-rtc-sdk.so) talking to Agora's real-time media cloud, neither of which a JVM host has. This one is a plain
// in-process engine: engines of one process that join the same channel name (under the same app id) meet in a channel
// kept here, so a second engine in the same JVM can play another user, e.g. the teacher.
//
// What it does, as the served engine does it:
// - joinChannel reports CONNECTING, CONNECTED and onJoinChannelSuccess; leaveChannel reports onLeaveChannel and
//   DISCONNECTED. Users that others can see (every user in the communication profile, broadcasters in the live
//   profile) are reported to the others with onUserJoined / onUserOffline (reason 0 left, 2 became audience), with
//   the state of their audio and video (onUserMuteAudio, onRemoteAudioStateChanged, onRemoteVideoStateChanged).
// - A seen user captures audio from the microphone (AudioRecord, needs RECORD_AUDIO) and video from its IVideoSource,
//   or from the camera, of which a JVM host has none (needs CAMERA, then no frames come). onLocalAudioStateChanged /
//   onLocalVideoStateChanged follow. Muting or disabling stops what the others get.
// - Video frames of a source go to the local renderer and, while published, to each other engine of the channel, to
//   the renderer it set for that uid (onFirstRemoteVideoFrame and DECODING on the first one), unless it muted that uid.
// - Stream messages go to every other engine of the channel (onStreamMessage).
// - Engines whose encryption mode or secret differ see each other but get none of each other's media or messages.
// - Volume indication every interval: the local level from the microphone, and the levels of up to three loudest
//   remote publishers from theirs, scaled by the recording and playback volumes.
// - Every two seconds while in a channel: onRtcStats, onNetworkQuality, and the local and remote audio and video
//   statistics, counted from what was really sent and received. The in-process link loses nothing and adds no delay.
// - The last-mile probe measures the loopback link (LastmileProbe.java) and reports its quality and result two
//   seconds after the start.
// Callbacks come on the main thread, after the call that caused them has returned; renderers get frames on the thread
// of the video source. Log lines go to the log file set with setLogFile. Only the members the app calls are here.
package io.agora.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

public class RtcEngine {

    private static final String TAG = "RtcEngine";
    private static final String VERSION = "3.4.0";

    private static final int ERR_INVALID_ARGUMENT = 2;
    private static final int ERR_NOT_READY = 3;
    private static final int ERR_REFUSED = 5;
    private static final int ERR_JOIN_CHANNEL_REJECTED = 17;
    private static final int ERR_INVALID_APP_ID = 101;
    private static final int ERR_SIZE_TOO_LARGE = 114;

    private static final int REASON_CONNECTING = 0;
    private static final int REASON_JOIN_SUCCESS = 1;
    private static final int REASON_JOIN_FAILED = 4;
    private static final int REASON_LEAVE_CHANNEL = 5;

    private static final int USER_OFFLINE_QUIT = 0;
    private static final int USER_OFFLINE_BECOME_AUDIENCE = 2;

    private static final int LOCAL_STATE_STOPPED = 0;
    private static final int LOCAL_STATE_CAPTURING = 1;
    private static final int LOCAL_STATE_ENCODING = 2;
    private static final int LOCAL_STATE_FAILED = 3;
    private static final int LOCAL_ERROR_OK = 0;
    private static final int LOCAL_ERROR_NO_PERMISSION = 2;
    private static final int LOCAL_ERROR_CAPTURE_FAILURE = 4;

    private static final int REMOTE_STATE_STOPPED = 0;
    private static final int REMOTE_STATE_STARTING = 1;
    private static final int REMOTE_STATE_DECODING = 2;
    private static final int REMOTE_REASON_INTERNAL = 0;
    private static final int REMOTE_REASON_LOCAL_MUTED = 3;
    private static final int REMOTE_REASON_REMOTE_MUTED = 5;
    private static final int REMOTE_REASON_REMOTE_UNMUTED = 6;
    private static final int REMOTE_REASON_REMOTE_OFFLINE = 7;

    private static final int AUDIO_ROUTE_EARPIECE = 1;
    private static final int AUDIO_ROUTE_SPEAKERPHONE = 3;

    private static final int LOG_INFO = 0x0001;
    private static final int LOG_WARNING = 0x0002;

    private static final int MAX_CHANNEL_NAME = 64;
    private static final int MAX_STREAM_MESSAGE = 1024;
    private static final int MAX_VOLUME_SPEAKERS = 3;
    private static final long STATS_INTERVAL_MS = 2000;
    private static final long PROBE_REPORT_DELAY_MS = 2000;

    // Process-wide: the channels (app id + name -> engines in it) and the engines not yet destroyed, newest last.
    private static final Object LOCK = new Object();
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static final Deque<RtcEngine> engines = new ArrayDeque<>();

    private final Context context;
    private final String appId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IRtcEngineEventHandler handler;
    private volatile boolean destroyed;

    private String logFile;
    private int logFilter = Constants.LOG_FILTER_DEBUG;

    // Settings.
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean audioEnabled = true;
    private boolean videoEnabled = false;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean localAudioMuted = false;
    private boolean localVideoMuted = false;
    private volatile boolean dualStream = false;
    private volatile int recordingVolume = 100;
    private volatile int playbackVolume = 100;
    private volatile String encryptionSecret;
    private volatile String encryptionMode;
    private boolean speakerphone;
    private volatile int remoteDefaultStreamType = Constants.VIDEO_STREAM_HIGH;
    private final Map<Integer, Integer> remoteStreamTypes = new ConcurrentHashMap<>();
    private final Set<Integer> remoteVideoMuted = ConcurrentHashMap.newKeySet();
    private volatile int volumeInterval;
    private int lastStreamId;

    // Media.
    private volatile IVideoSource videoSource;
    private final Object sourceLock = new Object();
    private IVideoSource startedSource;
    private volatile IVideoSink localRenderer;
    private final Map<Integer, IVideoSink> remoteRenderers = new ConcurrentHashMap<>();
    private volatile MicCapture mic;

    // The channel this engine is in.
    private volatile List<RtcEngine> members;
    private String channel;
    private volatile int uid;
    private long joinTime;
    private volatile boolean inChannel;
    private volatile boolean visible;
    private volatile boolean capturingAudio;
    private volatile boolean capturingVideo;
    private volatile boolean videoCaptureFailed;
    private volatile boolean publishingAudio;
    private volatile boolean publishingVideo;
    private volatile boolean firstLocalVideoFrame;
    private final Set<Integer> remoteVideoSeen = ConcurrentHashMap.newKeySet();

    // Counts for the statistics, since the last report.
    private final Object counts = new Object();
    private long sentFrames;
    private long sentBytes;
    private long lastStatsTime;
    private final Map<Integer, long[]> received = new HashMap<>(); // uid -> frames, bytes, width, height

    private FutureTask<LastmileProbe> probe;

    private final Runnable statsTick = this::reportStats;
    private final Runnable volumeTick = this::reportVolumes;
    private final Runnable probeReport = this::reportProbe;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    /** A new engine each call, so one process can hold several users; destroy() ends the newest. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RtcEngine engine = new RtcEngine(app, appId, handler);
        synchronized (LOCK) {
            engines.addLast(engine);
        }
        return engine;
    }

    /** Leaves the channel of the newest engine not yet destroyed, ends its media and stops its callbacks. */
    public static void destroy() {
        RtcEngine engine;
        synchronized (LOCK) {
            engine = engines.pollLast();
        }
        if (engine != null) {
            engine.release();
        }
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    // ----- Channel -----

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty() || channelName.length() > MAX_CHANNEL_NAME) {
            return -ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            if (inChannel) {
                return -ERR_JOIN_CHANNEL_REJECTED;
            }
            joinTime = SystemClock.elapsedRealtime();
            post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, REASON_CONNECTING));
            if (appId == null || appId.isEmpty()) {
                log(LOG_WARNING, "joinChannel " + channelName + ": no app id");
                post(h -> h.onError(ERR_INVALID_APP_ID));
                post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_FAILED, REASON_JOIN_FAILED));
                return 0;
            }
            String key = appId + "/" + channelName;
            List<RtcEngine> list = channels.get(key);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
            }
            // With optionalUid 0 the uid here is one more than the highest uid already in the
            // channel, or 1 in an empty one. For example, members 1 and 5 give 6. The SDK instead
            // has its server assign the uid.
            int id = optionalUid != 0 ? optionalUid : freeUid(list);
            for (RtcEngine other : list) {
                if (other.uid == id) {
                    log(LOG_WARNING, "joinChannel " + channelName + ": uid " + id + " is already in the channel");
                    post(h -> h.onError(ERR_JOIN_CHANNEL_REJECTED));
                    post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_FAILED, REASON_JOIN_FAILED));
                    return 0;
                }
            }
            channels.put(key, list);
            channel = channelName;
            uid = id;
            inChannel = true;
            members = list;
            list.add(this);
            synchronized (counts) {
                sentFrames = 0;
                sentBytes = 0;
                received.clear();
                lastStatsTime = SystemClock.elapsedRealtime();
            }
            int elapsed = elapsed();
            post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, REASON_JOIN_SUCCESS));
            post(h -> h.onJoinChannelSuccess(channelName, id, elapsed));
            log(LOG_INFO, "joined channel " + channelName + " as uid " + id);
            for (RtcEngine other : list) {
                if (other != this && other.visible) {
                    other.announceTo(this);
                }
            }
            refresh(USER_OFFLINE_QUIT);
            main.postDelayed(statsTick, STATS_INTERVAL_MS);
            if (volumeInterval > 0) {
                main.postDelayed(volumeTick, volumeInterval);
            }
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (LOCK) {
            if (!inChannel) {
                return 0;
            }
            // The statistics given to onLeaveChannel carry only the user count here. The SDK also
            // fills the durations, byte counts and other fields of RtcStats.
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.users = members.size();
            inChannel = false;
            refresh(USER_OFFLINE_QUIT);
            members.remove(this);
            if (members.isEmpty()) {
                channels.remove(appId + "/" + channel);
            }
            members = null;
            log(LOG_INFO, "left channel " + channel);
            channel = null;
            remoteVideoSeen.clear();
            main.removeCallbacks(statsTick);
            main.removeCallbacks(volumeTick);
            post(h -> h.onLeaveChannel(stats));
            post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, REASON_LEAVE_CHANNEL));
        }
        return 0;
    }

    public int setChannelProfile(int profile) {
        synchronized (LOCK) {
            if (inChannel) {
                return -ERR_REFUSED;
            }
            channelProfile = profile;
        }
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            int old = clientRole;
            clientRole = role;
            if (inChannel && old != role) {
                post(h -> h.onClientRoleChanged(old, role));
                log(LOG_INFO, "client role " + old + " -> " + role);
                refresh(USER_OFFLINE_BECOME_AUDIENCE);
            }
        }
        return 0;
    }

    // ----- Audio and video switches -----

    public int enableAudio() {
        return change(() -> audioEnabled = true);
    }

    public int enableVideo() {
        return change(() -> videoEnabled = true);
    }

    public int enableLocalAudio(boolean enabled) {
        return change(() -> localAudioEnabled = enabled);
    }

    public int enableLocalVideo(boolean enabled) {
        return change(() -> localVideoEnabled = enabled);
    }

    public int muteLocalAudioStream(boolean muted) {
        return change(() -> localAudioMuted = muted);
    }

    public int muteLocalVideoStream(boolean muted) {
        return change(() -> localVideoMuted = muted);
    }

    /** Stops or resumes receiving the video of uid; it is decoded again from its next frame. */
    public int muteRemoteVideoStream(int uid, boolean muted) {
        boolean changed = muted ? remoteVideoMuted.add(uid) : remoteVideoMuted.remove(uid);
        remoteVideoSeen.remove(uid);
        List<RtcEngine> list = members;
        if (changed && muted && inChannel && list != null) {
            for (RtcEngine other : list) {
                if (other != this && other.uid == uid && other.publishingVideo) {
                    int elapsed = elapsed();
                    post(h -> h.onRemoteVideoStateChanged(uid, REMOTE_STATE_STOPPED, REMOTE_REASON_LOCAL_MUTED,
                            elapsed));
                }
            }
        }
        return 0;
    }

    /**
     * stopPreview does nothing here, while in the SDK it stops the local video preview.
     */
    public int stopPreview() {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -ERR_INVALID_ARGUMENT;
        }
        recordingVolume = volume;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -ERR_INVALID_ARGUMENT;
        }
        playbackVolume = volume;
        return 0;
    }

    /** interval <= 0 turns the indication off. */
    public int enableAudioVolumeIndication(int interval, int smooth) {
        synchronized (LOCK) {
            volumeInterval = Math.max(interval, 0);
            main.removeCallbacks(volumeTick);
            if (inChannel && volumeInterval > 0) {
                main.postDelayed(volumeTick, volumeInterval);
            }
        }
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        synchronized (LOCK) {
            if (speakerphone != enabled) {
                speakerphone = enabled;
                post(h -> h.onAudioRouteChanged(enabled ? AUDIO_ROUTE_SPEAKERPHONE : AUDIO_ROUTE_EARPIECE));
            }
        }
        return 0;
    }

    /**
     * setAudioProfile ignores its arguments here, while the SDK applies the sample rate, encoding
     * and scenario they select.
     */
    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    /**
     * setExternalAudioSource ignores its arguments here, so audio still comes from the microphone.
     * The SDK switches to audio that the app pushes when this is enabled.
     */
    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        return 0;
    }

    // ----- Video settings -----

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        return 0;
    }

    public int setRemoteDefaultVideoStreamType(int streamType) {
        remoteDefaultStreamType = streamType;
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        remoteStreamTypes.put(uid, streamType);
        return 0;
    }

    /**
     * This setter and the next four ignore their arguments here. The SDK applies the render mode,
     * user priority, mirror mode and the publish and subscribe fallback options.
     */
    public int setRemoteRenderMode(int uid, int renderMode) {
        return 0;
    }

    public int setRemoteUserPriority(int uid, int userPriority) {
        return 0;
    }

    public int setLocalVideoMirrorMode(int mode) {
        return 0;
    }

    public int setLocalPublishFallbackOption(int option) {
        return 0;
    }

    public int setRemoteSubscribeFallbackOption(int option) {
        return 0;
    }

    /** Asks the platform whether the device has an autofocus camera. */
    public boolean isCameraAutoFocusFaceModeSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * setCameraAutoFocusFaceModeEnabled does nothing here, while the SDK sets face auto-focus on
     * the device camera.
     */
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return 0;
    }

    /**
     * switchCamera does nothing here, while the SDK switches between the front and rear cameras.
     */
    public int switchCamera() {
        return 0;
    }

    // ----- Video source and renderers -----

    /** The source replaces the camera (null returns to the camera). */
    public int setVideoSource(IVideoSource source) {
        IVideoSource old = videoSource;
        if (old == source) {
            return 0;
        }
        videoSource = source;
        if (old != null) {
            stopSource(old);
            old.onDispose();
        }
        if (source != null) {
            source.onInitialize(new SourceConsumer(source));
            startSource(source);
        }
        return 0;
    }

    public int setLocalVideoRenderer(IVideoSink render) {
        IVideoSink old = localRenderer;
        localRenderer = render;
        swapSink(old, render);
        return 0;
    }

    public int setRemoteVideoRenderer(int uid, IVideoSink render) {
        IVideoSink old = render == null ? remoteRenderers.remove(uid) : remoteRenderers.put(uid, render);
        swapSink(old, render);
        return 0;
    }

    // ----- Data stream -----

    public int createDataStream(boolean reliable, boolean ordered) {
        synchronized (LOCK) {
            return ++lastStreamId;
        }
    }

    /**
     * Only the 1 KB size limit of the SDK is kept. Its limits of 30 messages and 6 KB per second
     * per user are not enforced here.
     */
    public int sendStreamMessage(int streamId, byte[] message) {
        synchronized (LOCK) {
            if (!inChannel) {
                return -ERR_NOT_READY;
            }
            if (streamId <= 0 || streamId > lastStreamId || message == null) {
                return -ERR_INVALID_ARGUMENT;
            }
            if (message.length > MAX_STREAM_MESSAGE) {
                return -ERR_SIZE_TOO_LARGE;
            }
            int from = uid;
            for (RtcEngine other : members) {
                if (other != this && sameEncryption(other)) {
                    byte[] copy = message.clone();
                    other.post(h -> h.onStreamMessage(from, streamId, copy));
                }
            }
        }
        return 0;
    }

    // ----- Other settings -----

    public int setLogFile(String filePath) {
        synchronized (LOCK) {
            logFile = filePath;
        }
        log(LOG_INFO, "engine " + VERSION + " (in-process), app id " + appId);
        return 0;
    }

    public int setLogFilter(int filter) {
        synchronized (LOCK) {
            logFilter = filter;
        }
        return 0;
    }

    /** The in-process engine has no private parameters to set. */
    public int setParameters(String parameters) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        encryptionSecret = secret == null || secret.isEmpty() ? null : secret;
        return 0;
    }

    public int setEncryptionMode(String encryptionMode) {
        this.encryptionMode = encryptionMode;
        return 0;
    }

    // ----- Last-mile probe -----

    public int startLastmileProbeTest(LastmileProbeConfig config) {
        synchronized (LOCK) {
            if (inChannel || probe != null) {
                return -ERR_REFUSED;
            }
            FutureTask<LastmileProbe> task = new FutureTask<>(() -> LastmileProbe.run(config));
            probe = task;
            new Thread(task, "lastmile-probe").start();
            main.postDelayed(probeReport, PROBE_REPORT_DELAY_MS);
        }
        return 0;
    }

    public int stopLastmileProbeTest() {
        synchronized (LOCK) {
            main.removeCallbacks(probeReport);
            if (probe != null) {
                probe.cancel(true);
                probe = null;
            }
        }
        return 0;
    }

    // ----- Inside -----

    private int change(Runnable setting) {
        synchronized (LOCK) {
            setting.run();
            refresh(USER_OFFLINE_BECOME_AUDIENCE);
        }
        return 0;
    }

    /**
     * Works out again, after a change, whether this user is seen, captures and publishes, and tells this engine and
     * the others of the channel what changed. offlineReason is given to the others if this user is no longer seen.
     * Runs under LOCK.
     */
    private void refresh(int offlineReason) {
        boolean nowVisible = inChannel && (channelProfile == Constants.CHANNEL_PROFILE_COMMUNICATION
                || clientRole == Constants.CLIENT_ROLE_BROADCASTER);
        boolean nowCapturingAudio = nowVisible && audioEnabled && localAudioEnabled;
        boolean nowCapturingVideo = nowVisible && videoEnabled && localVideoEnabled;
        if (nowCapturingAudio != capturingAudio) {
            capturingAudio = nowCapturingAudio;
            if (nowCapturingAudio) {
                startMicrophone();
            } else {
                stopMicrophone();
            }
        }
        if (nowCapturingVideo != capturingVideo) {
            capturingVideo = nowCapturingVideo;
            if (nowCapturingVideo) {
                startVideoCapture();
            } else {
                stopVideoCapture();
            }
        }
        boolean nowPublishingAudio = capturingAudio && mic != null && !localAudioMuted;
        boolean nowPublishingVideo = capturingVideo && !videoCaptureFailed && !localVideoMuted;
        List<RtcEngine> others = members == null ? new ArrayList<>() : new ArrayList<>(members);
        others.remove(this);
        if (nowVisible != visible) {
            visible = nowVisible;
            boolean wasPublishingAudio = publishingAudio;
            boolean wasPublishingVideo = publishingVideo;
            publishingAudio = nowPublishingAudio;
            publishingVideo = nowPublishingVideo;
            for (RtcEngine other : others) {
                if (nowVisible) {
                    announceTo(other);
                } else {
                    int me = uid;
                    int elapsed = other.elapsed();
                    other.post(h -> h.onUserOffline(me, offlineReason));
                    if (wasPublishingAudio) {
                        other.post(h -> h.onRemoteAudioStateChanged(me, REMOTE_STATE_STOPPED,
                                REMOTE_REASON_REMOTE_OFFLINE, elapsed));
                    }
                    if (wasPublishingVideo) {
                        other.post(h -> h.onRemoteVideoStateChanged(me, REMOTE_STATE_STOPPED,
                                REMOTE_REASON_REMOTE_OFFLINE, elapsed));
                    }
                    other.remoteVideoSeen.remove(me);
                }
            }
            return;
        }
        if (!visible) {
            return;
        }
        int me = uid;
        if (nowPublishingAudio != publishingAudio) {
            publishingAudio = nowPublishingAudio;
            for (RtcEngine other : others) {
                int elapsed = other.elapsed();
                other.post(h -> h.onUserMuteAudio(me, !nowPublishingAudio));
                other.post(h -> h.onRemoteAudioStateChanged(me,
                        nowPublishingAudio ? REMOTE_STATE_DECODING : REMOTE_STATE_STOPPED,
                        nowPublishingAudio ? REMOTE_REASON_REMOTE_UNMUTED : REMOTE_REASON_REMOTE_MUTED, elapsed));
            }
        }
        if (nowPublishingVideo != publishingVideo) {
            publishingVideo = nowPublishingVideo;
            for (RtcEngine other : others) {
                int elapsed = other.elapsed();
                other.remoteVideoSeen.remove(me);
                other.post(h -> h.onRemoteVideoStateChanged(me,
                        nowPublishingVideo ? REMOTE_STATE_STARTING : REMOTE_STATE_STOPPED,
                        nowPublishingVideo ? REMOTE_REASON_REMOTE_UNMUTED : REMOTE_REASON_REMOTE_MUTED, elapsed));
            }
        }
    }

    /** Tells other that this (seen) user is in the channel, and the state of its audio and video. Under LOCK. */
    private void announceTo(RtcEngine other) {
        int me = uid;
        int elapsed = other.elapsed();
        other.post(h -> h.onUserJoined(me, elapsed));
        if (publishingAudio) {
            other.post(h -> h.onRemoteAudioStateChanged(me, REMOTE_STATE_DECODING, REMOTE_REASON_INTERNAL, elapsed));
            other.post(h -> h.onFirstRemoteAudioFrame(me, elapsed));
        } else {
            other.post(h -> h.onUserMuteAudio(me, true));
        }
        if (publishingVideo) {
            other.post(h -> h.onRemoteVideoStateChanged(me, REMOTE_STATE_STARTING, REMOTE_REASON_INTERNAL, elapsed));
        }
    }

    private void startMicrophone() {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            log(LOG_WARNING, "microphone: no RECORD_AUDIO permission");
            post(h -> h.onLocalAudioStateChanged(LOCAL_STATE_FAILED, LOCAL_ERROR_NO_PERMISSION));
            return;
        }
        MicCapture capture = new MicCapture();
        if (!capture.start()) {
            log(LOG_WARNING, "microphone: cannot record");
            post(h -> h.onLocalAudioStateChanged(LOCAL_STATE_FAILED, LOCAL_ERROR_CAPTURE_FAILURE));
            return;
        }
        mic = capture;
        int elapsed = elapsed();
        post(h -> h.onLocalAudioStateChanged(LOCAL_STATE_CAPTURING, LOCAL_ERROR_OK));
        post(h -> h.onFirstLocalAudioFrame(elapsed));
    }

    private void stopMicrophone() {
        MicCapture capture = mic;
        mic = null;
        if (capture != null) {
            capture.stop();
        }
        post(h -> h.onLocalAudioStateChanged(LOCAL_STATE_STOPPED, LOCAL_ERROR_OK));
    }

    /** A video source is started after LOCK is released, as it may wait for its own thread. */
    private void startVideoCapture() {
        firstLocalVideoFrame = false;
        videoCaptureFailed = false;
        IVideoSource source = videoSource;
        if (source != null) {
            post(h -> h.onLocalVideoStateChanged(LOCAL_STATE_CAPTURING, LOCAL_ERROR_OK));
            main.post(() -> startSource(source));
        } else if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            log(LOG_WARNING, "camera: no CAMERA permission");
            videoCaptureFailed = true;
            post(h -> h.onLocalVideoStateChanged(LOCAL_STATE_FAILED, LOCAL_ERROR_NO_PERMISSION));
        } else {
            post(h -> h.onLocalVideoStateChanged(LOCAL_STATE_CAPTURING, LOCAL_ERROR_OK));
        }
    }

    private void stopVideoCapture() {
        IVideoSource source = videoSource;
        if (source != null) {
            main.post(() -> {
                if (!capturingVideo) {
                    stopSource(source);
                }
            });
        }
        post(h -> h.onLocalVideoStateChanged(LOCAL_STATE_STOPPED, LOCAL_ERROR_OK));
    }

    /** Starts source if it is still the source and video is captured; reports a source that fails to start. */
    private void startSource(IVideoSource source) {
        synchronized (sourceLock) {
            if (startedSource == source || videoSource != source || !capturingVideo) {
                return;
            }
            if (source.onStart()) {
                startedSource = source;
                if (videoCaptureFailed) {
                    // A new source after a failed one.
                    post(h -> h.onLocalVideoStateChanged(LOCAL_STATE_CAPTURING, LOCAL_ERROR_OK));
                    synchronized (LOCK) {
                        videoCaptureFailed = false;
                        refresh(USER_OFFLINE_BECOME_AUDIENCE);
                    }
                }
                return;
            }
        }
        log(LOG_WARNING, "the video source did not start");
        post(h -> h.onLocalVideoStateChanged(LOCAL_STATE_FAILED, LOCAL_ERROR_CAPTURE_FAILURE));
        synchronized (LOCK) {
            videoCaptureFailed = true;
            refresh(USER_OFFLINE_BECOME_AUDIENCE);
        }
    }

    private void stopSource(IVideoSource source) {
        synchronized (sourceLock) {
            if (startedSource == source) {
                startedSource = null;
                source.onStop();
            }
        }
    }

    /** A frame from the video source: to the local renderer and, while published, to the others. */
    private void publish(IVideoSource from, Frame frame) {
        if (destroyed || !capturingVideo || videoSource != from) {
            return;
        }
        if (!firstLocalVideoFrame) {
            firstLocalVideoFrame = true;
            int elapsed = elapsed();
            post(h -> h.onFirstLocalVideoFrame(frame.width, frame.height, elapsed));
            post(h -> h.onLocalVideoStateChanged(LOCAL_STATE_ENCODING, LOCAL_ERROR_OK));
        }
        deliver(localRenderer, frame);
        List<RtcEngine> list = members;
        if (!publishingVideo || list == null) {
            return;
        }
        synchronized (counts) {
            sentFrames++;
            sentBytes += frame.size();
        }
        for (RtcEngine other : list) {
            if (other != this && other.inChannel && sameEncryption(other)) {
                other.receive(uid, frame);
            }
        }
    }

    /** A frame of the remote user fromUid. */
    private void receive(int fromUid, Frame frame) {
        if (remoteVideoMuted.contains(fromUid)) {
            return;
        }
        synchronized (counts) {
            long[] count = received.get(fromUid);
            if (count == null) {
                count = new long[4];
                received.put(fromUid, count);
            }
            count[0]++;
            count[1] += frame.size();
            count[2] = frame.width;
            count[3] = frame.height;
        }
        if (remoteVideoSeen.add(fromUid)) {
            int elapsed = elapsed();
            post(h -> h.onFirstRemoteVideoFrame(fromUid, frame.width, frame.height, elapsed));
            post(h -> h.onRemoteVideoStateChanged(fromUid, REMOTE_STATE_DECODING, REMOTE_REASON_INTERNAL, elapsed));
        }
        deliver(remoteRenderers.get(fromUid), frame);
    }

    /** Hands the frame over as the sink asks: bytes in its pixel format, or a texture to a texture sink. */
    private static void deliver(IVideoSink sink, Frame frame) {
        if (sink == null) {
            return;
        }
        int bufferType = sink.getBufferType();
        if (frame.data == null) {
            if (bufferType == MediaIO.BufferType.TEXTURE.intValue()) {
                sink.consumeTextureFrame(frame.textureId, frame.format, frame.width, frame.height, frame.rotation,
                        frame.timestamp, frame.matrix);
            }
            return;
        }
        byte[] data = frame.data;
        int format = frame.format;
        int wanted = sink.getPixelFormat();
        if (wanted != format && Frame.isYuv(wanted) && Frame.isYuv(format)) {
            data = Frame.swapChroma(data, format, frame.width, frame.height);
            format = wanted;
        }
        if (bufferType == MediaIO.BufferType.BYTE_BUFFER.intValue()) {
            sink.consumeByteBufferFrame(ByteBuffer.wrap(data), format, frame.width, frame.height, frame.rotation,
                    frame.timestamp);
        } else if (bufferType == MediaIO.BufferType.BYTE_ARRAY.intValue()) {
            sink.consumeByteArrayFrame(data, format, frame.width, frame.height, frame.rotation, frame.timestamp);
        }
    }

    private static void swapSink(IVideoSink old, IVideoSink render) {
        if (old == render) {
            return;
        }
        if (old != null) {
            old.onStop();
            old.onDispose();
        }
        if (render != null) {
            render.onInitialize();
            render.onStart();
        }
    }

    private void reportVolumes() {
        List<RtcEngine> list = members;
        if (destroyed || !inChannel || list == null || volumeInterval <= 0) {
            return;
        }
        MicCapture capture = mic;
        if (capture != null) {
            IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
            local.uid = 0;
            local.volume = scale(capture.level(), recordingVolume);
            int total = local.volume;
            post(h -> h.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[] {local}, total));
        }
        List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
        for (RtcEngine other : list) {
            MicCapture remote = other.mic;
            if (other != this && other.publishingAudio && remote != null && sameEncryption(other)) {
                IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                info.uid = other.uid;
                info.volume = scale(scale(remote.level(), other.recordingVolume), playbackVolume);
                speakers.add(info);
            }
        }
        speakers.sort((a, b) -> b.volume - a.volume);
        List<IRtcEngineEventHandler.AudioVolumeInfo> loudest =
                new ArrayList<>(speakers.subList(0, Math.min(MAX_VOLUME_SPEAKERS, speakers.size())));
        // The levels of independent voices add up as powers.
        double power = 0;
        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            power += (double) info.volume * info.volume;
        }
        int total = (int) Math.min(255, Math.round(Math.sqrt(power)));
        IRtcEngineEventHandler.AudioVolumeInfo[] array =
                loudest.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]);
        post(h -> h.onAudioVolumeIndication(array, total));
        main.postDelayed(volumeTick, volumeInterval);
    }

    private void reportStats() {
        List<RtcEngine> list = members;
        if (destroyed || !inChannel || list == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long frames;
        long bytes;
        Map<Integer, long[]> got;
        long window;
        synchronized (counts) {
            window = Math.max(now - lastStatsTime, 1);
            lastStatsTime = now;
            frames = sentFrames;
            bytes = sentBytes;
            sentFrames = 0;
            sentBytes = 0;
            got = new HashMap<>(received);
            received.clear();
        }
        int link = LastmileProbe.quality(0, 0);
        // onRtcStats carries only the user count and a zero last-mile delay here. Its other
        // fields, such as durations, byte counts and CPU usage, keep their defaults rather than
        // the values the SDK reports.
        IRtcEngineEventHandler.RtcStats rtc = new IRtcEngineEventHandler.RtcStats();
        rtc.users = list.size();
        rtc.lastmileDelay = 0;
        post(h -> h.onRtcStats(rtc));
        int tx = visible ? link : 0;
        post(h -> h.onNetworkQuality(0, tx, link));
        if (capturingVideo) {
            IRtcEngineEventHandler.LocalVideoStats video = new IRtcEngineEventHandler.LocalVideoStats();
            video.sentFrameRate = (int) (frames * 1000 / window);
            video.sentBitrate = (int) (bytes * 8 / window);
            post(h -> h.onLocalVideoStats(video));
        }
        MicCapture capture = mic;
        if (publishingAudio && capture != null) {
            capture.level();
            IRtcEngineEventHandler.LocalAudioStats audio = new IRtcEngineEventHandler.LocalAudioStats();
            audio.sentBitrate = (int) (capture.takeBytesRead() * 8 / window);
            post(h -> h.onLocalAudioStats(audio));
        }
        for (RtcEngine other : list) {
            if (other == this || !other.visible) {
                continue;
            }
            int remoteUid = other.uid;
            post(h -> h.onNetworkQuality(remoteUid, link, link));
            if (other.publishingVideo && !remoteVideoMuted.contains(remoteUid)) {
                long[] count = got.get(remoteUid);
                IRtcEngineEventHandler.RemoteVideoStats video = new IRtcEngineEventHandler.RemoteVideoStats();
                video.uid = remoteUid;
                if (count != null) {
                    video.decoderOutputFrameRate = (int) (count[0] * 1000 / window);
                    video.rendererOutputFrameRate = remoteRenderers.containsKey(remoteUid)
                            ? video.decoderOutputFrameRate : 0;
                    video.receivedBitrate = (int) (count[1] * 8 / window);
                    video.width = (int) count[2];
                    video.height = (int) count[3];
                }
                int asked = remoteStreamTypes.getOrDefault(remoteUid, remoteDefaultStreamType);
                video.rxStreamType = asked == Constants.VIDEO_STREAM_LOW && other.dualStream
                        ? Constants.VIDEO_STREAM_LOW : Constants.VIDEO_STREAM_HIGH;
                post(h -> h.onRemoteVideoStats(video));
            }
            if (other.publishingAudio && sameEncryption(other)) {
                IRtcEngineEventHandler.RemoteAudioStats audio = new IRtcEngineEventHandler.RemoteAudioStats();
                audio.uid = remoteUid;
                audio.quality = link;
                audio.numChannels = 1;
                audio.receivedSampleRate = MicCapture.SAMPLE_RATE;
                // The received audio bitrate here is that of raw 16-bit mono PCM at the capture
                // rate, in kbps. It is not measured from an encoded stream as in the SDK.
                audio.receivedBitrate = MicCapture.SAMPLE_RATE * 16 / 1000;
                post(h -> h.onRemoteAudioStats(audio));
            }
        }
        main.postDelayed(statsTick, STATS_INTERVAL_MS);
    }

    private void reportProbe() {
        FutureTask<LastmileProbe> task;
        synchronized (LOCK) {
            task = probe;
            probe = null;
        }
        if (task == null || destroyed) {
            return;
        }
        LastmileProbe result;
        try {
            result = task.get();
        } catch (InterruptedException | ExecutionException e) {
            return;
        }
        log(LOG_INFO, "last-mile probe: quality " + result.quality + ", rtt " + result.result.rtt + " ms");
        IRtcEngineEventHandler h = handler;
        if (h != null) {
            h.onLastmileQuality(result.quality);
            h.onLastmileProbeResult(result.result);
        }
    }

    private void release() {
        leaveChannel();
        stopLastmileProbeTest();
        destroyed = true;
        handler = null;
        setVideoSource(null);
        setLocalVideoRenderer(null);
        for (Integer remote : new ArrayList<>(remoteRenderers.keySet())) {
            setRemoteVideoRenderer(remote, null);
        }
        log(LOG_INFO, "engine destroyed");
    }

    private boolean sameEncryption(RtcEngine other) {
        String secret = encryptionSecret;
        String otherSecret = other.encryptionSecret;
        if (secret == null || otherSecret == null) {
            return secret == null && otherSecret == null;
        }
        return secret.equals(otherSecret) && String.valueOf(encryptionMode).equals(String.valueOf(other.encryptionMode));
    }

    private static int freeUid(List<RtcEngine> list) {
        int id = 1;
        for (RtcEngine other : list) {
            id = Math.max(id, other.uid + 1);
        }
        return id;
    }

    private static int scale(int level, int volume) {
        return Math.min(255, level * volume / 100);
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    /**
     * Events run on the main looper here, while the SDK calls the event handler on its own thread
     * rather than the main thread.
     */
    private void post(Consumer<IRtcEngineEventHandler> event) {
        main.post(() -> {
            IRtcEngineEventHandler h = handler;
            if (h != null && !destroyed) {
                event.accept(h);
            }
        });
    }

    private void log(int level, String message) {
        Log.println(level == LOG_WARNING ? Log.WARN : Log.INFO, TAG, message);
        String file;
        synchronized (LOCK) {
            if ((logFilter & level) == 0) {
                return;
            }
            file = logFile;
        }
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + (level == LOG_WARNING ? " [warning] " : " [info] ") + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "cannot write the log file " + file, e);
        }
    }

    /** The consumer a video source pushes its frames into. */
    private final class SourceConsumer implements IVideoFrameConsumer {

        private final IVideoSource source;

        SourceConsumer(IVideoSource source) {
            this.source = source;
        }

        @Override
        public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation,
                long timestamp) {
            ByteBuffer copy = buffer.duplicate();
            byte[] data = new byte[copy.remaining()];
            copy.get(data);
            publish(source, new Frame(data, 0, null, format, width, height, rotation, timestamp));
        }

        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation,
                long timestamp) {
            publish(source, new Frame(data.clone(), 0, null, format, width, height, rotation, timestamp));
        }

        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation,
                long timestamp, float[] matrix) {
            publish(source, new Frame(null, textureId, matrix, format, width, height, rotation, timestamp));
        }
    }

    /** One video frame: bytes (data) or a texture (data null). */
    private static final class Frame {
        final byte[] data;
        final int textureId;
        final float[] matrix;
        final int format;
        final int width;
        final int height;
        final int rotation;
        final long timestamp;

        Frame(byte[] data, int textureId, float[] matrix, int format, int width, int height, int rotation,
                long timestamp) {
            this.data = data;
            this.textureId = textureId;
            this.matrix = matrix;
            this.format = format;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.timestamp = timestamp;
        }

        int size() {
            return data == null ? 0 : data.length;
        }

        static boolean isYuv(int format) {
            return format == MediaIO.PixelFormat.I420.intValue() || format == MediaIO.PixelFormat.NV21.intValue();
        }

        /** I420 (planar U then V) to NV21 (interleaved V and U), or back. */
        static byte[] swapChroma(byte[] data, int format, int width, int height) {
            int luma = width * height;
            int quarter = ((width + 1) / 2) * ((height + 1) / 2);
            byte[] out = data.clone();
            boolean fromI420 = format == MediaIO.PixelFormat.I420.intValue();
            for (int i = 0; i < quarter && luma + quarter + i < data.length && luma + 2 * i + 1 < data.length; i++) {
                if (fromI420) {
                    out[luma + 2 * i] = data[luma + quarter + i];
                    out[luma + 2 * i + 1] = data[luma + i];
                } else {
                    out[luma + quarter + i] = data[luma + 2 * i];
                    out[luma + i] = data[luma + 2 * i + 1];
                }
            }
            return out;
        }
    }
}
