// Stand-in for io.agora.rtm.RtmClient (Agora RTM SDK, not served). The served client talks to Agora's signalling
// cloud; this one meets the other clients of the same process in InProcessRtm, so a second client in the same JVM can
// play another user, e.g. the teacher. Logging in as a user already logged in elsewhere aborts that other client
// (ABORTED, REMOTE_LOGIN), as the cloud does. Peer messages go to the client logged in as the peer; channel messages
// to the other members of the channel. Tokens (the stand-in server issues them with a class's detail) are not checked.
// Every callback comes later on the main thread. Only the members the app calls are here.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtm.jni.CONNECTION_CHANGE_REASON;
import io.agora.rtm.jni.CONNECTION_STATE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RtmClient {

    final String appId;
    private final RtmClientListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String userId;
    private boolean released;

    /** Channel id -> the channel object created and not yet released. */
    private final Map<String, RtmChannel> created = new HashMap<>();

    private RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener)
            throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("RtmClient: no app id");
        }
        return new RtmClient(appId, listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (InProcessRtm.LOCK) {
            if (released) {
                fail(callback, InProcessRtm.ERR_NOT_INITIALIZED, "the client is released");
                return;
            }
            if (this.userId != null) {
                fail(callback, InProcessRtm.ERR_ALREADY_LOGIN, "already logged in as " + this.userId);
                return;
            }
            if (!InProcessRtm.validId(userId)) {
                fail(callback, InProcessRtm.ERR_INVALID_ARGUMENT, "invalid user id");
                return;
            }
            state(CONNECTION_STATE.CONNECTION_STATE_CONNECTING, CONNECTION_CHANGE_REASON.CONNECTION_CHANGE_REASON_LOGIN);
            RtmClient other = InProcessRtm.users.get(appId + "/" + userId);
            if (other != null) {
                other.endSession();
                other.state(CONNECTION_STATE.CONNECTION_STATE_ABORTED,
                        CONNECTION_CHANGE_REASON.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
            }
            this.userId = userId;
            InProcessRtm.users.put(appId + "/" + userId, this);
            state(CONNECTION_STATE.CONNECTION_STATE_CONNECTED,
                    CONNECTION_CHANGE_REASON.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
            succeed(callback, null);
        }
    }

    /** Leaves every joined channel, then logs out. */
    public void logout(ResultCallback<Void> callback) {
        synchronized (InProcessRtm.LOCK) {
            if (userId == null) {
                fail(callback, InProcessRtm.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            endSession();
            state(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON.CONNECTION_CHANGE_REASON_LOGOUT);
            succeed(callback, null);
        }
    }

    /** null for an invalid id, or when this client already has a channel object for the id. */
    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        synchronized (InProcessRtm.LOCK) {
            if (released || !InProcessRtm.validId(channelId) || created.containsKey(channelId)) {
                return null;
            }
            RtmChannel channel = new RtmChannel(this, channelId, channelListener);
            created.put(channelId, channel);
            return channel;
        }
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    /** Fails with ERR_PEER_UNREACHABLE when no client is logged in as peerId. */
    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        synchronized (InProcessRtm.LOCK) {
            if (userId == null) {
                fail(callback, InProcessRtm.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (message.size() > InProcessRtm.MAX_MESSAGE_BYTES) {
                fail(callback, InProcessRtm.ERR_MESSAGE_TOO_LONG, "message too long");
                return;
            }
            RtmClient peer = InProcessRtm.users.get(appId + "/" + peerId);
            if (peer == null) {
                fail(callback, InProcessRtm.ERR_PEER_UNREACHABLE, "peer " + peerId + " is not logged in");
                return;
            }
            RtmMessage copy = message.copy();
            String from = userId;
            peer.post(() -> {
                if (peer.listener != null) {
                    peer.listener.onMessageReceived(copy, from);
                }
            });
            succeed(callback, null);
        }
    }

    /** Logs out if logged in and releases every channel object; the client can no longer be used. */
    public void release() {
        synchronized (InProcessRtm.LOCK) {
            if (userId != null) {
                endSession();
            }
            for (RtmChannel channel : new ArrayList<>(created.values())) {
                channel.release();
            }
            released = true;
        }
    }

    // ----- For RtmChannel and InProcessRtm, under InProcessRtm.LOCK -----

    String userId() {
        return userId;
    }

    void channelReleased(RtmChannel channel) {
        created.remove(channel.id);
    }

    /** Leaves every joined channel and forgets the login. */
    private void endSession() {
        for (RtmChannel channel : new ArrayList<>(created.values())) {
            channel.leaveSilently();
        }
        InProcessRtm.users.remove(appId + "/" + userId);
        userId = null;
    }

    private void state(CONNECTION_STATE state, CONNECTION_CHANGE_REASON reason) {
        post(() -> {
            if (listener != null) {
                listener.onConnectionStateChanged(state.swigValue(), reason.swigValue());
            }
        });
    }

    /**
     * Every callback and listener event is posted to the main looper here, unlike the Agora RTM
     * SDK, which calls them on its own thread.
     */
    void post(Runnable event) {
        main.post(event);
    }

    <T> void succeed(ResultCallback<T> callback, T result) {
        if (callback != null) {
            post(() -> callback.onSuccess(result));
        }
    }

    void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            ErrorInfo error = new ErrorInfo(code, description);
            post(() -> callback.onFailure(error));
        }
    }
}
