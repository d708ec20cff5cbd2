// Stand-in for io.agora.rtm.RtmClientListener (Agora RTM SDK, not served): what an RtmClient reports, on the main
// thread. Only the callbacks the app implements are here. The in-process client reports connection states and peer
// messages; it has no token expiry and no subscriptions to peers' online status, so the last two are never called.
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {

    /** state: a CONNECTION_STATE value, reason: a CONNECTION_CHANGE_REASON value. */
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
