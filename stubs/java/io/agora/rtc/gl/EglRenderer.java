// Stand-in for io.agora.rtc.gl.EglRenderer (Agora RTC SDK), the drawing part of a BaseVideoRenderer. Only the member
// the app calls is here: the aspect ratio of the view, to which frames are cropped when drawn.
package io.agora.rtc.gl;

public class EglRenderer {

    private volatile float layoutAspectRatio;

    public void setLayoutAspectRatio(float layoutAspectRatio) {
        this.layoutAspectRatio = layoutAspectRatio;
    }

    /** 0 when not set, or when the view has no size. */
    public float getLayoutAspectRatio() {
        float ratio = layoutAspectRatio;
        return Float.isNaN(ratio) || Float.isInfinite(ratio) ? 0f : ratio;
    }
}
