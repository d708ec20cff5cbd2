// Stand-in for io.agora.rtm.RtmMessage (Agora RTM SDK, not served): a message of text, with optional raw bytes. Made by
// RtmClient.createMessage; each receiver gets its own copy.
package io.agora.rtm;

public class RtmMessage {

    private String text = "";
    private byte[] rawMessage;

    RtmMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getRawMessage() {
        return rawMessage;
    }

    public void setRawMessage(byte[] rawMessage) {
        this.rawMessage = rawMessage;
    }

    int size() {
        return (text == null ? 0 : text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length)
                + (rawMessage == null ? 0 : rawMessage.length);
    }

    RtmMessage copy() {
        RtmMessage copy = new RtmMessage();
        copy.text = text;
        copy.rawMessage = rawMessage == null ? null : rawMessage.clone();
        return copy;
    }
}
