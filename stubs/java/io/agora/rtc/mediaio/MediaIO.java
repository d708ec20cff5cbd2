// Stand-in for io.agora.rtc.mediaio.MediaIO (Agora RTC SDK): how a video frame is held (buffer type) and laid out
// (pixel format). Only the values the app and the in-process engine use are here, with the SDK's numbers.
package io.agora.rtc.mediaio;

public class MediaIO {

    public enum BufferType {
        BYTE_BUFFER(1),
        BYTE_ARRAY(2),
        TEXTURE(3);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum PixelFormat {
        I420(1),
        NV21(3);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
