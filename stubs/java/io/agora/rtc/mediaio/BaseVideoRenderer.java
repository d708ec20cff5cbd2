// Stand-in for io.agora.rtc.mediaio.BaseVideoRenderer (Agora RTC SDK): draws the frames a sink receives into a
// TextureView. The served one draws with OpenGL ES; a JVM host has none, so this one turns each I420 or NV21 frame into
// a Bitmap and draws it on the view's canvas, rotated and cropped to the view's aspect ratio, when the view has a
// surface. Texture frames need OpenGL and are not drawn. Only the members the app calls are here.
package io.agora.rtc.mediaio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.TextureView;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.EglRenderer;
import io.agora.rtc.gl.RendererCommon;

import java.nio.ByteBuffer;

public class BaseVideoRenderer {

    private final String tag;
    private final EglRenderer eglRenderer = new EglRenderer();
    private volatile TextureView view;
    private volatile boolean started;
    private volatile int bufferType = -1;
    private volatile int pixelFormat = -1;

    public BaseVideoRenderer(String tag) {
        this.tag = tag;
    }

    public void setRenderView(TextureView view, TextureView.SurfaceTextureListener listener) {
        this.view = view;
        view.setSurfaceTextureListener(listener);
    }

    /** There is no EGL here, so there is no context to share. */
    public void init(EglBase.Context sharedContext) {
    }

    /** There is no OpenGL here, so the attributes and the drawer are not used. */
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
    }

    public boolean start() {
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
        view = null;
    }

    /** 0: there is no EGL context. */
    public long getEGLContextHandle() {
        return 0L;
    }

    /** -1 until setBufferType. */
    public int getBufferType() {
        return bufferType;
    }

    /** -1 until setPixelFormat. */
    public int getPixelFormat() {
        return pixelFormat;
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        this.bufferType = bufferType.intValue();
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat.intValue();
    }

    public EglRenderer getEglRender() {
        return eglRenderer;
    }

    /** A texture frame needs OpenGL to be drawn; it is dropped. */
    public void consume(int textureId, int format, int width, int height, int rotation, long timestamp,
            float[] matrix) {
    }

    public void consume(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
        ByteBuffer source = buffer.duplicate();
        byte[] data = new byte[source.remaining()];
        source.get(data);
        consume(data, format, width, height, rotation, timestamp);
    }

    public void consume(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        TextureView target = view;
        if (!started || target == null || !target.isAvailable()) {
            return;
        }
        Bitmap frame = toBitmap(data, format, width, height);
        if (frame == null) {
            return;
        }
        if (rotation % 360 != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(rotation);
            frame = Bitmap.createBitmap(frame, 0, 0, width, height, rotate, true);
        }
        Canvas canvas = target.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawBitmap(frame, crop(frame.getWidth(), frame.getHeight(), canvas), new Rect(0, 0,
                    canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            target.unlockCanvasAndPost(canvas);
        }
    }

    /** The centre part of the frame with the view's aspect ratio. */
    private Rect crop(int frameWidth, int frameHeight, Canvas canvas) {
        float ratio = eglRenderer.getLayoutAspectRatio();
        if (ratio <= 0f && canvas.getHeight() > 0) {
            ratio = canvas.getWidth() / (float) canvas.getHeight();
        }
        if (ratio <= 0f) {
            return new Rect(0, 0, frameWidth, frameHeight);
        }
        int width = frameWidth;
        int height = Math.round(frameWidth / ratio);
        if (height > frameHeight) {
            height = frameHeight;
            width = Math.round(frameHeight * ratio);
        }
        int left = (frameWidth - width) / 2;
        int top = (frameHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /** BT.601 YUV to ARGB; null for a format other than I420 or NV21, or too few bytes. */
    private static Bitmap toBitmap(byte[] data, int format, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int lumaSize = width * height;
        if (data.length < lumaSize + 2 * chromaWidth * chromaHeight) {
            return null;
        }
        boolean i420 = format == MediaIO.PixelFormat.I420.intValue();
        if (!i420 && format != MediaIO.PixelFormat.NV21.intValue()) {
            return null;
        }
        int[] argb = new int[lumaSize];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int chroma = (row / 2) * chromaWidth + col / 2;
                int u;
                int v;
                if (i420) {
                    u = data[lumaSize + chroma] & 0xff;
                    v = data[lumaSize + chromaWidth * chromaHeight + chroma] & 0xff;
                } else {
                    v = data[lumaSize + 2 * chroma] & 0xff;
                    u = data[lumaSize + 2 * chroma + 1] & 0xff;
                }
                argb[row * width + col] = yuvToArgb(data[row * width + col] & 0xff, u, v);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int yuvToArgb(int y, int u, int v) {
        int c = Math.max(y - 16, 0) * 1192;
        int d = u - 128;
        int e = v - 128;
        int r = clamp((c + 1634 * e) >> 10);
        int g = clamp((c - 833 * e - 400 * d) >> 10);
        int b = clamp((c + 2066 * d) >> 10);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    @Override
    public String toString() {
        return "BaseVideoRenderer(" + tag + ")";
    }
}
