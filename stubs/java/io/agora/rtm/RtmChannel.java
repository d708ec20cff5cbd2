// Stand-in for io.agora.rtm.RtmChannel (Agora RTM SDK, not served): one client's handle on a channel of the in-process
// signalling cloud (see RtmClient.java). Joining and leaving are reported to the other members (onMemberJoined,
// onMemberLeft, onMemberCountUpdated); a channel message goes to every other member. Callbacks come later on the main
// thread. Only the members the app calls are here.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {

    private final RtmClient client;
    final String id;
    private final RtmChannelListener listener;
    private boolean joined;
    private boolean released;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (InProcessRtm.LOCK) {
            if (released) {
                client.fail(callback, InProcessRtm.ERR_NOT_INITIALIZED, "the channel is released");
                return;
            }
            if (client.userId() == null) {
                client.fail(callback, InProcessRtm.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (joined) {
                client.fail(callback, InProcessRtm.ERR_ALREADY_JOINED, "already in channel " + id);
                return;
            }
            List<RtmChannel> members = InProcessRtm.channel(client.appId, id);
            joined = true;
            members.add(this);
            RtmChannelMember me = new RtmChannelMember(client.userId(), id);
            int count = members.size();
            client.succeed(callback, null);
            for (RtmChannel other : members) {
                if (other != this) {
                    other.deliver(l -> l.onMemberJoined(me));
                }
                other.deliver(l -> l.onMemberCountUpdated(count));
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (InProcessRtm.LOCK) {
            if (!joined) {
                client.fail(callback, InProcessRtm.ERR_NOT_IN_CHANNEL, "not in channel " + id);
                return;
            }
            leaveSilently();
            client.succeed(callback, null);
        }
    }

    /** Leaves the channel if joined; the object can no longer be used. */
    public void release() {
        synchronized (InProcessRtm.LOCK) {
            leaveSilently();
            released = true;
            client.channelReleased(this);
        }
    }

    /** Every member, this user included, in order of joining. */
    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        synchronized (InProcessRtm.LOCK) {
            if (!joined) {
                client.fail(callback, InProcessRtm.ERR_NOT_IN_CHANNEL, "not in channel " + id);
                return;
            }
            List<RtmChannelMember> members = new ArrayList<>();
            for (RtmChannel member : InProcessRtm.channel(client.appId, id)) {
                members.add(new RtmChannelMember(member.client.userId(), id));
            }
            client.succeed(callback, members);
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (InProcessRtm.LOCK) {
            if (!joined) {
                client.fail(callback, InProcessRtm.ERR_NOT_IN_CHANNEL, "not in channel " + id);
                return;
            }
            if (message.size() > InProcessRtm.MAX_MESSAGE_BYTES) {
                client.fail(callback, InProcessRtm.ERR_MESSAGE_TOO_LONG, "message too long");
                return;
            }
            RtmChannelMember me = new RtmChannelMember(client.userId(), id);
            for (RtmChannel other : InProcessRtm.channel(client.appId, id)) {
                if (other != this) {
                    RtmMessage copy = message.copy();
                    other.deliver(l -> l.onMessageReceived(copy, me));
                }
            }
            client.succeed(callback, null);
        }
    }

    /** Leaves without a callback to this user, telling the other members. Under InProcessRtm.LOCK. */
    void leaveSilently() {
        if (!joined) {
            return;
        }
        joined = false;
        RtmChannelMember me = new RtmChannelMember(client.userId(), id);
        InProcessRtm.forget(client.appId, id, this);
        List<RtmChannel> members = InProcessRtm.channels.get(client.appId + "/" + id);
        if (members == null) {
            return;
        }
        int count = members.size();
        for (RtmChannel other : members) {
            other.deliver(l -> l.onMemberLeft(me));
            other.deliver(l -> l.onMemberCountUpdated(count));
        }
    }

    private void deliver(java.util.function.Consumer<RtmChannelListener> event) {
        client.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
