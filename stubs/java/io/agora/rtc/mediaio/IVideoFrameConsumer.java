// Stand-in for io.agora.rtc.mediaio.IVideoFrameConsumer (Agora RTC SDK): takes video frames, either from a video
// source into the engine or from the engine into a renderer (IVideoSink). format is a MediaIO.PixelFormat value,
// rotation is in degrees, ts in ms.
package io.agora.rtc.mediaio;

import java.nio.ByteBuffer;

public interface IVideoFrameConsumer {

    void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp);

    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);

    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp,
            float[] matrix);
}
