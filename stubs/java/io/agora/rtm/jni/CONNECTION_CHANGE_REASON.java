// Stand-in for io.agora.rtm.jni.CONNECTION_CHANGE_REASON (Agora RTM SDK, not served): why an RtmClient's connection
// state changed, with the SDK's numbers. Only the reasons the app and the in-process client report are here.
package io.agora.rtm.jni;

public enum CONNECTION_CHANGE_REASON {
    CONNECTION_CHANGE_REASON_LOGIN(1),
    CONNECTION_CHANGE_REASON_LOGIN_SUCCESS(2),
    CONNECTION_CHANGE_REASON_LOGOUT(6),
    CONNECTION_CHANGE_REASON_REMOTE_LOGIN(8);

    private final int value;

    CONNECTION_CHANGE_REASON(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
