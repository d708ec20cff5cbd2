// Stand-in for io.agora.rtm.RtmChannelListener (Agora RTM SDK, not served): what happens in a joined channel, reported
// on the main thread. Only the callbacks the app implements are here.
package io.agora.rtm;

import java.util.List;

public interface RtmChannelListener {

    void onMemberCountUpdated(int memberCount);

    void onAttributesUpdated(List<RtmChannelAttribute> attributeList);

    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);
}
