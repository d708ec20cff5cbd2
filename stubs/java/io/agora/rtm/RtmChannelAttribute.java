// Stand-in for io.agora.rtm.RtmChannelAttribute (Agora RTM SDK, not served): an attribute of a channel. The app only
// names the type in RtmChannelListener.onAttributesUpdated; it sets no attributes, so none is ever reported.
package io.agora.rtm;

public class RtmChannelAttribute {

    private RtmChannelAttribute() {
    }
}
