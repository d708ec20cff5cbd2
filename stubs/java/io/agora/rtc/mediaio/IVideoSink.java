// Stand-in for io.agora.rtc.mediaio.IVideoSink (Agora RTC SDK): a renderer the engine hands the local or a remote
// user's video to. The engine initializes and starts it when it is set, stops and disposes of it when it is replaced,
// and gives it frames as its buffer type and pixel format ask.
package io.agora.rtc.mediaio;

public interface IVideoSink extends IVideoFrameConsumer {

    boolean onInitialize();

    boolean onStart();

    void onStop();

    void onDispose();

    long getEGLContextHandle();

    /** A MediaIO.BufferType value. */
    int getBufferType();

    /** A MediaIO.PixelFormat value. */
    int getPixelFormat();
}
