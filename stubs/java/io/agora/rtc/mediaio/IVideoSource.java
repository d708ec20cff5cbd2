// Stand-in for io.agora.rtc.mediaio.IVideoSource (Agora RTC SDK): a video source in place of the engine's own camera.
// The engine gives it a consumer on onInitialize, starts it while this user captures video, stops it when capture
// ends and disposes of it when it is replaced or the engine is destroyed.
package io.agora.rtc.mediaio;

public interface IVideoSource {

    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    /** A MediaIO.BufferType value. */
    int getBufferType();
}
