// Stand-in for io.agora.rtm.jni.CONNECTION_STATE (Agora RTM SDK, not served): the connection states an RtmClient
// reports through RtmClientListener.onConnectionStateChanged, with the SDK's numbers.
package io.agora.rtm.jni;

public enum CONNECTION_STATE {
    CONNECTION_STATE_DISCONNECTED(1),
    CONNECTION_STATE_CONNECTING(2),
    CONNECTION_STATE_CONNECTED(3),
    CONNECTION_STATE_RECONNECTING(4),
    CONNECTION_STATE_ABORTED(5);

    private final int value;

    CONNECTION_STATE(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
