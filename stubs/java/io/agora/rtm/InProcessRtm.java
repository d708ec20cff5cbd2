// Part of the stand-in for the Agora RTM SDK (not served; a real-time signalling cloud, not rebuilt): the in-process
// "cloud" where the RtmClients of one process meet. It keeps, per app id, the logged-in users and the channels with
// the members that joined them. The error codes below are this stand-in's own.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class InProcessRtm {

    static final int ERR_INVALID_ARGUMENT = 3;
    static final int ERR_NOT_IN_CHANNEL = 5;
    static final int ERR_ALREADY_JOINED = 6;
    static final int ERR_ALREADY_LOGIN = 8;
    static final int ERR_PEER_UNREACHABLE = 9;
    static final int ERR_MESSAGE_TOO_LONG = 10;
    static final int ERR_NOT_INITIALIZED = 101;
    static final int ERR_NOT_LOGGED_IN = 102;

    /** Longest user or channel id. */
    static final int MAX_ID_LENGTH = 64;
    /** Largest message, text and raw bytes together. */
    static final int MAX_MESSAGE_BYTES = 32 * 1024;

    static final Object LOCK = new Object();

    /** app id + "/" + user id -> the client logged in as that user. */
    static final Map<String, RtmClient> users = new HashMap<>();

    /** app id + "/" + channel id -> the joined channel objects, in order of joining. */
    static final Map<String, List<RtmChannel>> channels = new HashMap<>();

    private InProcessRtm() {
    }

    /**
     * Only blankness and length are checked here; the Agora RTM SDK also limits user and channel
     * ids to ASCII letters, digits, space and a set of punctuation.
     */
    static boolean validId(String id) {
        return id != null && !id.trim().isEmpty() && id.length() <= MAX_ID_LENGTH;
    }

    static List<RtmChannel> channel(String appId, String channelId) {
        String key = appId + "/" + channelId;
        List<RtmChannel> list = channels.get(key);
        if (list == null) {
            list = new ArrayList<>();
            channels.put(key, list);
        }
        return list;
    }

    static void forget(String appId, String channelId, RtmChannel left) {
        String key = appId + "/" + channelId;
        List<RtmChannel> list = channels.get(key);
        if (list != null) {
            list.remove(left);
            if (list.isEmpty()) {
                channels.remove(key);
            }
        }
    }
}
